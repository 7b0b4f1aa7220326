// Stand-in for ChatKit's avatar loader callback (com.stfalcon.chatkit.commons.ImageLoader).
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {

    void loadImage(ImageView imageView, String url);
}
