/*
 * Loads the privacy terms or user agreement HTML from the app's assets, using a per-locale folder
 * when that folder holds the file and otherwise falling back to en_US. getTextContent runs the
 * whole chain on the caller's thread. getFilePath picks the file by type, getAssetFolderName maps
 * the current locale to a folder and checks it with isFileExist, and getFileString reads the text.
 * The listener is called synchronously, with empty text if reading fails.
 */
package com.vivo.healthcode.manager;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.vivo.healthcode.HealthCodeApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class UserAgreementPrivacyManager {
    public final int PRIVACY_TERMS = 1;
    public final int USER_AGREEMENT = 2;

    private String PRIVACY_TERMS_PATH = "privacy_terms_version_19100.html";
    private String USER_AGREEMENT_PATH = "user_agreement_19100.html";

    private Context mContext;
    private final static String PATH = "com.vivo.healthcode";

    public interface PrivacyTermsListener {
        void onComplete(String text);
    }

    private UserAgreementPrivacyManager() {
        mContext = HealthCodeApplication.getApplication();
    }

    private static volatile UserAgreementPrivacyManager mInstance = null;

    public static UserAgreementPrivacyManager getInstance() {
        if (mInstance == null) {
            synchronized (UserAgreementPrivacyManager.class) {
                if (mInstance == null) {
                    mInstance = new UserAgreementPrivacyManager();
                }
            }
        }
        return mInstance;
    }
    /**
     * TAG
     */
    private static final String TAG = "UserAgreementPrivacyManager";

    public void getTextContent(int type, PrivacyTermsListener listener) {
        String res = getFilePath(type);
        String pathString = getFileString(res);
        listener.onComplete(pathString);
    }

    /**
     * Only PRIVACY_TERMS selects the privacy file; any other type, including unknown values, gets
     * the user agreement.
     */
    private String getFilePath(int type) {
        String html = type == PRIVACY_TERMS ? PRIVACY_TERMS_PATH : USER_AGREEMENT_PATH;
        String folder = getAssetFolderName(html);
        return PATH + "/" + folder + "/" + html;
    }

    /**
     * Any exception while reading the configuration, or a locale folder that lacks the file,
     * yields en_US.
     */
    private String getAssetFolderName(String assetHtmlName) {
        String folderName = "en_US";
        String localeName = null;
        try {
            Configuration config = mContext.getResources().getConfiguration();
            localeName = config.getLocales().get(0).toString();
            if (!TextUtils.isEmpty(localeName)) {

                // Chinese script forms such as zh_CN_#Hans contain Han and are replaced by the
                // default locale's language_country, for example zh_CN.
                if (localeName.contains("Han")) {
                    // zh-Hans-CN and zh-Hant-HK
                    Locale locale = Locale.getDefault();
                    localeName = locale.getLanguage() + "_" + locale.getCountry();
                } else {

                    // Locale.toString appends a script after #, as in en_US_#Latn; keeping the
                    // first two underscore parts turns that into en_US.
                    if (localeName.contains("#")) {
                        String[] language = localeName.split("_");
                        if (language.length > 1) {
                            localeName = language[0] + "_" + language[1];
                        }
                    }
                }
            }
        } catch (Exception e) {
            return folderName;
        }
        if (isFileExist(localeName, assetHtmlName)) {
            folderName = localeName;
        }
        return folderName;
    }

    /**
     * True only when the exact file name is listed in that asset folder; empty arguments, a null
     * listing or an IOException give false.
     */
    private boolean isFileExist(String folder, String htmlName) {
        AssetManager am = mContext.getAssets();
        if (am == null || TextUtils.isEmpty(folder) || TextUtils.isEmpty(htmlName)) {
            return false;
        }
        try {
            String[] list = am.list(PATH + "/" + folder);
            if (list == null) {
                return false;
            }
            for (String html : list) {
                if (TextUtils.equals(html, htmlName)) {
                    return true;
                }
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    /**
     * readLine strips line terminators, so lines are joined with no separator; any failure while
     * opening or reading returns empty text.
     */
    private String getFileString(String htmlPath) {
        String text = "";
        AssetManager assets = mContext.getResources().getAssets();
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = assets.open(htmlPath);//1 得到assets对象 2 调用open方法 得到输入流
            inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String readStr = null;
            while ((readStr = bufferedReader.readLine()) != null) {
                sb.append(readStr);
            }
            String temp = sb.toString();
            return temp;
        } catch (Exception e) {
            return text;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception e) {
                // do nothings.
            }
        }
    }
}
