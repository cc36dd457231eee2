/*
 * Two fixed API base URLs, each ending in a slash, returned unchanged by getURL.
 */
package jp.co.dradania.exconnect.connectlibrary;

public enum ChangeURL {
    SERVER("https://service.example/api/"),
    DEV_SERVER("https://dev-service.example/api/");

    private String mURL;

    ChangeURL(String url) {
       this.mURL = url;
    }

    public String getURL() {
        return mURL;
    }
}
