/*
 * Identifies a tag's chip manufacturer and model from the leading hex characters of its EPC
 * string. fromEpc tests the string against a fixed sequence of prefixes with startsWith. It fills
 * a TagInfo builder with the two values of the first prefix that matches, then builds the result.
 * A null, empty or unmatched EPC yields null instead of a TagInfo, so callers must check the
 * result. Matching is case-sensitive, so the EPC must use uppercase hex digits, as bytesToHex
 * produces.
 */
package rfid.util;

import tags.TagCatalog.TagInfo;

public class TagInfoFactory {
    /**
     * 从 提供的 @param EPC 来获取对应的 Chip厂商, 芯片型号等详细信息
     */
    public static TagInfo fromEpc(String tagEpc) {
        // Returning early keeps startsWith from being called on a null string and skips the prefix
        // chain for empty input.
        if (tagEpc == null || tagEpc.isEmpty()) return null;

        // The builder is created before matching, and only the branch that matches sets its
        // manufacturer and model.
        TagInfo.TagInfoBuilder builder = new TagInfo.TagInfoBuilder();
        // Each test compares only the start of the EPC, so characters after the prefix are
        // ignored: an EPC beginning E2003414 followed by any serial digits takes the second
        // branch.
        if (tagEpc.startsWith("E2003412")) {
            builder.manufacturer("Alien").model("Higgs 3");
        } else if (tagEpc.startsWith("E2003414")) {
            builder.manufacturer("Alien").model("Higgs 4");
        } else if (tagEpc.startsWith("E2003811")) {
            builder.manufacturer("Alien").model("Higgs EC");
        } else if (tagEpc.startsWith("E2003821")) {
            builder.manufacturer("Alien").model("Higgs 9");
        }

        //NXP
        else if (tagEpc.startsWith("E2006003")) {
            builder.manufacturer("NXP").model("G2XM");
        } else if (tagEpc.startsWith("E2006004")) {
            builder.manufacturer("NXP").model("G2XL");
        } else if (tagEpc.startsWith("E2006806")) {
            builder.manufacturer("NXP").model("G2iL");
        } else if (tagEpc.startsWith("E2006807")) {
            builder.manufacturer("NXP").model("G2iL+");
        } else if (tagEpc.startsWith("E200680A")) {
            builder.manufacturer("NXP").model("G2iM");
        } else if (tagEpc.startsWith("E200680B")) {
            builder.manufacturer("NXP").model("G2iM+");
        } else if (tagEpc.startsWith("E200680D")) {
            builder.manufacturer("NXP").model("UCODE I²C");
        } else if (tagEpc.startsWith("E2006890")) {
            builder.manufacturer("NXP").model("UCODE 7");
        } else if (tagEpc.startsWith("E2006811")) {
            builder.manufacturer("NXP").model("UCODE 7m");
        } else if (tagEpc.startsWith("E2006D12")) {
            builder.manufacturer("NXP").model("UCODE 7x");
        } else if (tagEpc.startsWith("E2006D92")) {
            builder.manufacturer("NXP").model("UCODE 7xm");
        } else if (tagEpc.startsWith("E2006B12")) {
            builder.manufacturer("NXP").model("UCODE 7xm+");
        } else if (tagEpc.startsWith("E2006894")) {
            builder.manufacturer("NXP").model("UCODE DNA");
        } else if (tagEpc.startsWith("E2006994")) {
            builder.manufacturer("NXP").model("UCODE 8");
        } else if (tagEpc.startsWith("E2006995")) {
            builder.manufacturer("NXP").model("UCODE 8m");
        }

        //Impinj
        else if (tagEpc.startsWith("E2801114")) {
            builder.manufacturer("Impinj").model("Moza 4");
        } else if (tagEpc.startsWith("E2801100")) {
            builder.manufacturer("Impinj").model("Moza 4D");
        } else if (tagEpc.startsWith("E280110C")) {
            builder.manufacturer("Impinj").model("Moza 4E");
        } else if (tagEpc.startsWith("E2801105")) {
            builder.manufacturer("Impinj").model("Moza4 QT");
        } else if (tagEpc.startsWith("E2801130")) {
            builder.manufacturer("Impinj").model("Moza 5");
        } else if (tagEpc.startsWith("E2801160")) {
            builder.manufacturer("Impinj").model("Moza R6");
        } else if (tagEpc.startsWith("E2801170")) {
            builder.manufacturer("Impinj").model("Moza R6-P");
        } else if (tagEpc.startsWith("E2801171")) {
            builder.manufacturer("Impinj").model("Moza R6-A");
        } else if (tagEpc.startsWith("E2801173")) {
            builder.manufacturer("Impinj").model("Moza S6-C");
        } else if (tagEpc.startsWith("E2801191")) {
            builder.manufacturer("Impinj").model("M730");
        } else if (tagEpc.startsWith("E2801190")) {
            builder.manufacturer("Impinj").model("M750");
        }

        //EM
        else if (tagEpc.startsWith("E200BO01/2")) {
            builder.manufacturer("EM").model("4324");
        } else if (tagEpc.startsWith("E200BXXX")) {
            builder.manufacturer("EM").model("4325");
        } else if (tagEpc.startsWith("E280BOA0/1")) {
            builder.manufacturer("EM").model("4423");
        } else if (tagEpc.startsWith("E200B080")) {
            builder.manufacturer("EM").model("4124");
        } else if (tagEpc.startsWith("E200B0Co")) {
            // Falling through every prefix test returns null, so no TagInfo is built without a
            // manufacturer and model.
            builder.manufacturer("EM").model("4126");
        } else {
            // unknown chip prefix
            return null;
        }
        // Only reached after one branch has set both manufacturer and model.
        return builder.build();
    }
}
