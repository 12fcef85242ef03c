package com.garbeto.media.shortvideo.template;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A photo MV template as its config.json describes it: the settings and the picture slots that the
 * user may fill. The template's folder holds config.json, the media file named in the settings and
 * the default pictures.
 */
public class TemplateConfig implements Serializable {
    private TemplateSettings settings = new TemplateSettings();
    private List<TemplatePicture2> pictures = new ArrayList<>();

    public TemplateSettings getSettings() {
        return settings;
    }

    public List<TemplatePicture2> getPictures() {
        return pictures;
    }

    /**
     * Fills slot index with the image at path; an index outside the slots is ignored.
     */
    public void replacePicture(String path, int index) {
        if (pictures != null && index >= 0 && index < pictures.size()) {
            pictures.get(index).path = path;
        }
    }

    public static class TemplateSettings implements Serializable {
        /**
         * The template's media file in its folder, whose sound the MV plays.
         */
        private String name;
        private int width;
        private int height;
        /**
         * Length of the template, in ms, where playback of the MV is cut off.
         */
        private long duration;
        /**
         * A start position in the template, in ms; TemplateMp4Generator2 takes it as the length
         * where duration is 0.
         */
        private long startPosition;

        public String getName() {
            return name;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public long getDuration() {
            return duration;
        }

        public long getStartPosition() {
            return startPosition;
        }
    }

    /**
     * One picture slot: the default picture's file name in the template folder and its size.
     */
    public static class TemplatePicture2 implements Serializable {
        public String name;
        public int width;
        public int height;
        /**
         * The image the user chose for this slot, or null for the default picture.
         */
        public String path;
    }
}
