// Small working replacement of Firebase Dynamic Links' DynamicLink and its builders (the Firebase
// service can't be had here). A long link is
// <domainUriPrefix>/?link=<deep link>&apn=<package>&amv=<minimum version>&ibi=<iOS bundle id>&st=<title>&sd=<description>&si=<image url>,
// each parameter URL-encoded and present only when set.
package com.google.firebase.dynamiclinks;

import android.app.ActivityThread;
import android.net.Uri;
import com.google.android.gms.tasks.Task;

public class DynamicLink {
    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {
        private final FirebaseDynamicLinks links;
        private Uri link;
        private String domainUriPrefix;
        private IosParameters iosParameters;
        private AndroidParameters androidParameters;
        private SocialMetaTagParameters socialMetaTagParameters;
        private Uri longLink;

        Builder(FirebaseDynamicLinks links) {
            this.links = links;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            this.iosParameters = iosParameters;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            this.socialMetaTagParameters = socialMetaTagParameters;
            return this;
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            Uri.Builder uri = Uri.parse(domainUriPrefix + "/").buildUpon();
            add(uri, "link", link);
            if (androidParameters != null) {
                add(uri, "apn", androidParameters.packageName);
                add(uri, "amv", androidParameters.minimumVersion);
            }
            if (iosParameters != null) {
                add(uri, "ibi", iosParameters.bundleId);
            }
            if (socialMetaTagParameters != null) {
                add(uri, "st", socialMetaTagParameters.title);
                add(uri, "sd", socialMetaTagParameters.description);
                add(uri, "si", socialMetaTagParameters.imageUrl);
            }
            return new DynamicLink(uri.build());
        }

        /** Shortens the long link set. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            // Only the link given to setLongLink is shortened and the other setters play no part,
            // whereas Firebase builds the short link from those parts when no long link is set;
            // without setLongLink the returned task fails.
            return links.shorten(longLink);
        }

        private static void add(Uri.Builder uri, String name, Object value) {
            if (value != null) {
                uri.appendQueryParameter(name, value.toString());
            }
        }
    }

    public static class IosParameters {
        final String bundleId;

        private IosParameters(String bundleId) {
            this.bundleId = bundleId;
        }

        public static class Builder {
            private final String bundleId;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public IosParameters build() {
                return new IosParameters(bundleId);
            }
        }
    }

    public static class AndroidParameters {
        final String packageName;
        final Integer minimumVersion;

        private AndroidParameters(String packageName, Integer minimumVersion) {
            this.packageName = packageName;
            this.minimumVersion = minimumVersion;
        }

        /** For this app's own package. */
        public static class Builder {
            /**
             * Firebase also offers a Builder taking a package name, and a setFallbackUrl; this
             * stub has neither.
             */
            private Integer minimumVersion;

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(ActivityThread.currentApplication().getPackageName(), minimumVersion);
            }
        }
    }

    public static class SocialMetaTagParameters {
        final String title;
        final String description;
        final Uri imageUrl;

        private SocialMetaTagParameters(String title, String description, Uri imageUrl) {
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
        }

        public static class Builder {
            private String title;
            private String description;
            private Uri imageUrl;

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setDescription(String description) {
                this.description = description;
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                this.imageUrl = imageUrl;
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(title, description, imageUrl);
            }
        }
    }
}
