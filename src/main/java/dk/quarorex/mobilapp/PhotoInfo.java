package dk.quarorex.mobilapp;

/*
 * Holds information about a photo: the unit, the photo, its file name
 * and a comment associated with the photo.
 */

public final class PhotoInfo {
    /**
     * Fields start as "" rather than null, so getters return "" until set.
     */
    private String comment = "";
    private String photo = "";
    private String fileName = "";
    private String unit = "";

    /**
     *
     * @param unit unit_id or plate nr.
     */
    public PhotoInfo(String unit) { 
    	this.unit = unit;
    }

    /**
     *
     * @return unit_id or plate nr.
     */
    public String getUnit() {
        return this.unit;
    }
    /**
     *
     *
     * @param photo
     */
    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     *description=XX
     * barcode=YY
     * unit_id=ZZ
     *
     */
    public void buildFileName(String photoavd, String barcode, String unit) {
        // Only the first part is upper-cased: ("front", "123", "45") gives "FRONT_123_45.JPG". The
        // unit argument is used, not the stored unit field.
        this.fileName =  photoavd.toUpperCase() + "_" + barcode + "_" + unit + ".JPG";
    }
    /**
     *
     *
     * @return photo
     */
    public String getPhoto() {
        return this.photo;
    }

    /**
     *
     *
     * @param comment
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     *
     *
     * @return comment
     */
    public String getComment() {
        return this.comment;
    }

    /**
     *
     *
     * @return fileName
     */
    public String getFileName() {
        return this.fileName;
    }
}
