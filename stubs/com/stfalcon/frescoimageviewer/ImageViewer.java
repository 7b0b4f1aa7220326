// Stand-in for the Fresco image viewer (com.stfalcon.frescoimageviewer.ImageViewer): shows the
// image at the start position full screen in a Fresco view.
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

public class ImageViewer {

    public static class Builder<T> {

        private final Context context;
        private final T[] images;
        private int startPosition;
        private GenericDraweeHierarchyBuilder hierarchyBuilder;

        public Builder(Context context, T[] images) {
            this.context = context;
            this.images = images;
        }

        public Builder<T> setStartPosition(int startPosition) {
            this.startPosition = startPosition;
            return this;
        }

        public Builder<T> setCustomDraweeHierarchyBuilder(GenericDraweeHierarchyBuilder hierarchyBuilder) {
            this.hierarchyBuilder = hierarchyBuilder;
            return this;
        }

        /**
         * Only the start image is shown, with no swiping to the others as in the library, and this
         * stub needs a hierarchy builder set before show().
         */
        public void show() {
            SimpleDraweeView view = new SimpleDraweeView(context, hierarchyBuilder.build());
            view.setImageURI(String.valueOf(images[startPosition]));
            Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setContentView(view);
            dialog.show();
        }
    }
}
