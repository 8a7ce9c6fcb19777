/*
 * Stand-in for Firebase Auth's UserProfileChangeRequest: the display name and photo to set on a
 * user. Only the fields given to the builder change; the others keep their values.
 */
package com.google.firebase.auth;

import android.net.Uri;

public class UserProfileChangeRequest {

    String displayName;
    Uri photoUri;
    boolean displayNameSet;
    boolean photoUriSet;

    public static class Builder {
        private final UserProfileChangeRequest request = new UserProfileChangeRequest();

        public Builder setDisplayName(String displayName) {
            request.displayName = displayName;
            request.displayNameSet = true;
            return this;
        }

        public Builder setPhotoUri(Uri photoUri) {
            request.photoUri = photoUri;
            request.photoUriSet = true;
            return this;
        }

        public UserProfileChangeRequest build() {
            return request;
        }
    }
}
