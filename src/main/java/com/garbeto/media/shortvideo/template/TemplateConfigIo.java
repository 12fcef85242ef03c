package com.garbeto.media.shortvideo.template;

import com.garbeto.media.nier.FormattedLogger;
import com.garbeto.media.utils.FileUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;

/**
 * Reads a template folder's config.json, and writes falcon.json, the description that the effect
 * engine and the template's frames are drawn from: the same settings, with each picture's path
 * resolved to the chosen image or the default picture.
 */
public class TemplateConfigIo {
    static final String CONFIG_FILE = "config.json";
    static final String EFFECT_FILE = "falcon.json";

    /**
     * Returns null when the folder has no readable config.
     */
    public static TemplateConfig loadConfig(String dir) {
        return read(new File(dir, CONFIG_FILE));
    }

    public static void generateConfig(String dir, TemplateConfig config) {
        Gson gson = new Gson();
        TemplateConfig resolved = gson.fromJson(gson.toJson(config), TemplateConfig.class);
        for (TemplateConfig.TemplatePicture2 picture : resolved.getPictures()) {
            if (picture.path == null) {
                picture.path = new File(dir, picture.name).getPath();
            }
        }
        FileUtil.saveToFile(new File(dir, EFFECT_FILE).getPath(), gson.toJson(resolved));
    }

    static TemplateConfig read(File file) {
        String json = FileUtil.readFromFile(file.getPath());
        if (json.isEmpty()) {
            FormattedLogger.logError("TemplateConfigIo", "no template config at " + file);
            return null;
        }
        try {
            TemplateConfig config = new Gson().fromJson(json, TemplateConfig.class);
            if (config == null || config.getSettings() == null || config.getPictures() == null) {
                FormattedLogger.logError("TemplateConfigIo", "incomplete template config at " + file);
                return null;
            }
            return config;
        } catch (JsonParseException e) {
            FormattedLogger.logError("TemplateConfigIo", "bad template config at " + file + ": " + e.getMessage());
            return null;
        }
    }
}
