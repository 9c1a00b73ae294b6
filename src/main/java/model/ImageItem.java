package model;

/** One image on the device: its file path and file name. */
public class ImageItem {

    /**
     * Full file path; name holds only the file name.
     */
    public String path;

    public String name;
}
