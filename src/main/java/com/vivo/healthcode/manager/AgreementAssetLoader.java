/*
 * Reads one of two bundled HTML agreement documents from the app's assets and hands the text to a
 * callback. The type picks the file name. The current configuration locale picks a per-locale
 * asset folder, with en_US used when that folder lacks the file. readAsset then loads the joined
 * path as UTF-8. A single lazily built instance holds the application context used for both the
 * locale lookup and asset access, and loading runs synchronously on the caller's thread.
 */
package com.vivo.healthcode.manager;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.vivo.healthcode.HealthCodeApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class AgreementAssetLoader
{
    private Context context;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile AgreementAssetLoader instance = null;
    public final int typePrivacy = 1;
    public final int typeUserAgreement = 2;

    private String privacyFileName = "privacy_terms_version_19100.html";
    private String userAgreementFileName = "user_agreement_19100.html";

    private AgreementAssetLoader()
    {
        context = HealthCodeApplication.getAppContext();
    }

    public static AgreementAssetLoader getInstance()
    {
        if (instance == null)
        {
            synchronized (AgreementAssetLoader.class)
            {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance.
                if (instance == null)
                {
                    instance = new AgreementAssetLoader();
                }
            }
        }
        return instance;
    }

    private String getAssetPath(int type)
    {
        // Only type 1 selects the privacy file; every other value, including 2 and unknown ones,
        // selects the user agreement. Example: type 2 with an fr_FR folder holding the file gives
        // com.vivo.healthcode/fr_FR/user_agreement_19100.html.
        String fileName = (type == 1) ? privacyFileName : userAgreementFileName;
        String locale = getLocale(fileName);

        return "com.vivo.healthcode" + "/" + locale + "/" + fileName;
    }

    private String getLocale(String fileName)
    {
        String localeStr;
        try
        {
            localeStr = this.context.getResources().getConfiguration().getLocales().get(0).toString();
            if (!TextUtils.isEmpty(localeStr))
            {
                // locales with a script tag fall back to the default locale's language and country
                if (localeStr.contains("Han"))
                {
                    Locale locale = Locale.getDefault();
                    localeStr = locale.getLanguage() + "_" + locale.getCountry();
                } else if (localeStr.contains("#"))
                {
                    // A script-tagged string such as sr_RS_#Latn splits on underscores into sr, RS
                    // and #Latn, and only the first two are kept, giving sr_RS.
                    String[] split = localeStr.split("_");
                    if (split.length > 1)
                    {
                        localeStr = split[0] + "_" + split[1];
                    }
                }
            }
        } catch (Exception ignored)
        {
            // Any failure reading the configuration yields en_US without checking that its folder
            // holds the file.
            return "en_US";
        }
        // The derived locale is used only if its asset folder lists this exact file name;
        // otherwise en_US is returned without a check.
        if (hasAsset(localeStr, fileName))
        {
            return localeStr;
        }
        return "en_US";
    }

    private boolean hasAsset(String localeStr, String fileName)
    {
        AssetManager assets = this.context.getAssets();
        if (assets == null || TextUtils.isEmpty(localeStr) || TextUtils.isEmpty(fileName))
        {
            return false;
        }
        try
        {
            // Lists the locale folder under the package-named asset root; a missing folder, a null
            // listing or an IOException all count as absent.
            String[] fileNames = assets.list("com.vivo.healthcode/" + localeStr);
            if (fileNames == null)
            {
                return false;
            }
            for (String name : fileNames)
            {
                if (TextUtils.equals(name, fileName))
                {
                    return true;
                }
            }
        } catch (IOException e)
        {
            return false;
        }
        return false;
    }

    private String readAsset(String assetPath)
    {
        AssetManager assetManager = this.context.getResources().getAssets();
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try
        {
            inputStream = assetManager.open(assetPath);
            inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(inputStreamReader);

            StringBuilder builder = new StringBuilder();
            String line = null;
            // readLine strips line terminators, so the lines are appended with nothing between
            // them.
            while ((line = bufferedReader.readLine()) != null)
            {
                builder.append(line);
            }
            return builder.toString();
        } catch (Exception e)
        {
        } finally
        {
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }

                if (inputStreamReader != null)
                {
                    inputStreamReader.close();
                }

                if (bufferedReader != null)
                {
                    bufferedReader.close();
                }
            } catch (Exception e)
            {
            }
        }
        // Reached only when opening or reading fails, so callers get an empty string instead of an
        // exception.
        return "";
    }

    public void loadAgreement(int type, AgreementCallback callback)
    {
        // The callback runs on the calling thread before this method returns, with empty content
        // when the asset could not be read.
        callback.onContentLoaded(readAsset(getAssetPath(type)));
    }

    public interface AgreementCallback
    {
        void onContentLoaded(String content);
    }
}
