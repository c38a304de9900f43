/*
 * Shows a single image, loaded from the URL given through setImageUrl into the scale_pic_item
 * layout. createView runs once, from BaseFragment.onCreate, so the URL has to be set before the
 * fragment is created. A later call to setImageUrl does not reload the image.
 */
package com.hc.wanlian.client.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.utils.ImageUtil;

public class ScalePicFragment extends BaseFragment {

    private String imageUrl;

    /**
     * Returns this so the URL can be set in the same expression that creates the fragment.
     */
    public ScalePicFragment setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.scale_pic_item, null);
        ImageView resultImage = (ImageView) rootView
                .findViewById(R.id.scale_pic_item);
        ImageUtil.loadImage(resultImage, imageUrl);
        return rootView;
    }
}
