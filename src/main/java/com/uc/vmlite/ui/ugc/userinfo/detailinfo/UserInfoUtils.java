/*
 * Derives display values from a User: an age from birthday text in the form "05 , Mar , 1995", and
 * a hometown from city and province names.
 */
package com.uc.vmlite.ui.ugc.userinfo.detailinfo;

import android.text.TextUtils;

import com.uc.vmlite.entity.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserInfoUtils {
    public static int calculateAge(String birthday) {
        int age = 0;
        if (!TextUtils.isEmpty(birthday)) {
            SimpleDateFormat sdFormat = new SimpleDateFormat("dd , MMM , yyyy", Locale.US);
            try {
                Date date = sdFormat.parse(birthday);
                Date now = new Date();
                // Only calendar years are compared: "20 , Dec , 1990" gives 30 on any day of 2020.
                // Unparsable text stays 0, and a future year is clamped to 0.
                age = now.getYear() - date.getYear();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return age < 0 ? 0 : age;
    }

    public static String formatHometown(User user) {
        StringBuffer buffer = new StringBuffer();
        if (!TextUtils.isEmpty(user.cityName)) {
            buffer.append(user.cityName);
        }
        // Empty parts are skipped, and the comma appears only when both exist: "Austin" and
        // "Texas" give "Austin,Texas", while a province alone gives "Texas".
        if (!TextUtils.isEmpty(user.provinceName)) {
            if (buffer.length() > 0) {
                buffer.append(',');
            }
            buffer.append(user.provinceName);
        }
        return buffer.toString();
    }
}
