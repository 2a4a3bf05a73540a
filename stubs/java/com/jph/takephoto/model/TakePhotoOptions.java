// Stand-in for TakePhoto (com.jph.takephoto, not served by any registry): only the members this app calls, written from its calls.
package com.jph.takephoto.model;

/** Picker options; only the system gallery exists here, so "own gallery" is recorded but has no other effect. */
public class TakePhotoOptions {
    private boolean withOwnGallery;

    public static class Builder {
        private final TakePhotoOptions options = new TakePhotoOptions();

        public Builder setWithOwnGallery(boolean withOwnGallery) {
            options.withOwnGallery = withOwnGallery;
            return this;
        }

        public TakePhotoOptions create() {
            return options;
        }
    }
}
