package model;

import java.util.ArrayList;
import java.util.List;

/** A folder of images: its display name, directory path, image count and images. */
public class ImageFolder {

    public String name;

    public String path;

    public int count;

    /**
     * Starts empty, so images can be added without a null check.
     */
    public List<ImageItem> images = new ArrayList<>();
}
