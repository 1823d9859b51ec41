/*
 * Gson-mapped response describing customized branding: theme colour, logo, start and about pages,
 * splash images and a list of library entries. URL fields are stored as the server sent them and
 * kept private. Callers read them through getters that pass each raw value to
 * ServerTask.getFileBrowse, so the stored value and the returned value can differ.
 */
package com.quavitia.server.entity;

import arn.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavitia.server.ServerTask;

import java.io.Serializable;
import java.util.List;

public class CustomStyle extends BaseSv {

	@SerializedName("dataObj")
	@Expose
	public DataObjBean dataObj;

    public static class DataObjBean implements Serializable {
        @SerializedName("productuuid")
        @Expose
        public String productuuid;
        /**
         * Raw value from the server; read it through getLogourl, which converts it with
         * getFileBrowse.
         */
        @SerializedName("logourl")
        @Expose
        private String logourl;
        @SerializedName("starturl")
        @Expose
        private String starturl;
        @SerializedName("abouturl")
        @Expose
        private String abouturl;
        @SerializedName("themecolor")
        @Expose
        public String themecolor;
        @SerializedName("splashlist")
        @Expose
        public List<SplashlistBean> splashlist;
        @SerializedName("liblist")
        @Expose
        public List<LiblistBean> liblist;

        /**
         * Converts the stored about-page value on every call; nothing is cached, so the result
         * depends on getFileBrowse at call time.
         */
        public String getAboutUrl() {
            return ServerTask.getFileBrowse(abouturl);
        }

        public String getLogourl() {
            return ServerTask.getFileBrowse(logourl);
        }

        public String getStarturl() {
            return ServerTask.getFileBrowse(starturl);
        }

        /**
         * One splash image; the URL is private and resolved in its getter, while the size is
         * exposed as sent.
         */
        public static class SplashlistBean implements Serializable {
            @SerializedName("splashurl")
            @Expose
            private String splashurl;
            @SerializedName("splashsize")
            @Expose
            public String splashsize;

            public String getSplashurl() {
                return ServerTask.getFileBrowse(splashurl);
            }
        }

        /**
         * One library entry, with a code, names and two URLs; the logo and page URLs are resolved
         * only through their getters.
         */
        public static class LiblistBean implements Serializable {
            @SerializedName("code")
            @Expose
            public String code;
            @SerializedName("libname")
            @Expose
            public String libname;
            @SerializedName("sublibname")
            @Expose
            public String sublibname;
            @SerializedName("logourl")
            @Expose
            private String logourl;
            @SerializedName("pageurl")
            @Expose
            private String pageurl;

            public String getLogourl() {
                return ServerTask.getFileBrowse(logourl);
            }

            /**
             * The page URL can hold the literal marker "native" instead of a path.
             */
            public String getPageurl() {
                // A "native" page is returned unchanged so it is never passed to getFileBrowse;
                // any other value, such as a server path, is converted. StringUtils.isEquals is
                // called with the literal first.
                if (StringUtils.isEquals("native", pageurl)) {
                    return pageurl;
                }
                return ServerTask.getFileBrowse(pageurl);
            }
        }
    }
}
