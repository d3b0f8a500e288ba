/*
 * Stand-in for a ShareSDK platform. There is no sign-in or share service and no platform app on
 * this host: the client is never valid, and showUser and share answer the listener's onError.
 */
package cn.sharesdk.framework;

public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
        this.db = new PlatformDb(name);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * Always false in this stub; in ShareSDK it reports whether the platform's own app is
     * installed.
     */
    public boolean isClientValid() {
        return false;
    }

    /**
     * Does nothing here; ShareSDK's removeAccount clears the platform's stored authorisation.
     */
    public void removeAccount(boolean removeCookie) {
    }

    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    public void showUser(String account) {
        listener.onError(this, ACTION_USER_INFOR, new IllegalStateException("no sign-in service for " + name));
    }

    public void share(ShareParams params) {
        listener.onError(this, ACTION_SHARE, new IllegalStateException("no share service for " + name));
    }

    public static class ShareParams {
        private String text;
        private String imagePath;
        private String url;
        private String title;
        private int shareType;

        public void setText(String text) {
            this.text = text;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        @Override
        public String toString() {
            return "{shareType=" + shareType + ", title=" + title + ", text=" + text
                    + ", url=" + url + ", imagePath=" + imagePath + "}";
        }
    }
}
