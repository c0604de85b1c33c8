/*
 * Mutable record that a reader fills field by field. It holds text for the EPC, PC, TID and user
 * memory, RSSI and count as decimal text, the raw bytes of the three memory areas, and the chip
 * details. Every field starts as null or zero, and no setter checks or converts its input. TagInfo
 * is immutable, and because its constructor is private it is built through TagInfoBuilder.
 */
package tags;

/** One tag record read by a reader. */
public class TagCatalog {
    private String epc;
    private String pc;
    private String tid;
    private String user;
    private String rssi;
    /**
     * The tests see "1" on a tag's first inventory record and "2" on its next one.
     */
    private String count;
    private long timestamp;
    /**
     * This array and the next two are stored by reference, not copied, so later changes to the
     * caller's array show through this record and its getters.
     */
    private byte[] epcBytes;
    private byte[] tidBytes;
    private byte[] userBytes;
    private TagInfo tagInfo;
    private String reserved;

    public String getEpc() {
        return epc;
    }

    public void setEpc(String epc) {
        this.epc = epc;
    }

    public String getPc() {
        return pc;
    }

    public void setPc(String pc) {
        this.pc = pc;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /** RSSI in dBm, for example "-65.50"; empty when out of range. */
    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public byte[] getEpcBytes() {
        return epcBytes;
    }

    public void setEpcBytes(byte[] epcBytes) {
        this.epcBytes = epcBytes;
    }

    public byte[] getTidBytes() {
        return tidBytes;
    }

    public void setTidBytes(byte[] tidBytes) {
        this.tidBytes = tidBytes;
    }

    public byte[] getUserBytes() {
        return userBytes;
    }

    public void setUserBytes(byte[] userBytes) {
        this.userBytes = userBytes;
    }

    /** Chip maker and model named by the TID, or null when unknown. */
    public TagInfo getTagInfo() {
        return tagInfo;
    }

    public void setTagInfo(TagInfo tagInfo) {
        this.tagInfo = tagInfo;
    }

    public String getReserved() {
        return reserved;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    /** Chip maker and model of a tag. */
    public static class TagInfo {
        private final String manufacturer;
        private final String model;

        /**
         * Private, so outside this class a TagInfo comes only from TagInfoBuilder.
         */
        private TagInfo(String manufacturer, String model) {
            this.manufacturer = manufacturer;
            this.model = model;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public String getModel() {
            return model;
        }

        /**
         * Fields left unset stay null in the built TagInfo; build may be called again and returns
         * a new object with the current values.
         */
        public static class TagInfoBuilder {
            private String manufacturer;
            private String model;

            public TagInfoBuilder manufacturer(String manufacturer) {
                this.manufacturer = manufacturer;
                return this;
            }

            public TagInfoBuilder model(String model) {
                this.model = model;
                return this;
            }

            public TagInfo build() {
                return new TagInfo(manufacturer, model);
            }
        }
    }
}
