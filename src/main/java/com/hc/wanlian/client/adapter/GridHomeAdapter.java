/*
 * Fills a grid with icon-and-label cells taken from two parallel arrays of resource ids, where
 * position n uses images[n] and texts[n]. Cells are inflated from grid_home once and reused
 * through a holder in the tag.
 */
package com.hc.wanlian.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hc.wanlian.client.R;

public class GridHomeAdapter extends BaseAdapter {

     private Context context;
     /**
      * Drawable resource ids, one per cell.
      */
     private int[] images;
     /**
      * String resource ids. The array must be at least as long as images, or getView throws for
      * the higher positions.
      */
     private int[] texts;

     public GridHomeAdapter(Context context, int[] images, int[] texts){
          this.context = context;
          this.images = images;
          this.texts = texts;
     }

     @Override
     public int getCount() {
          // The cell count comes from images alone.
          return images.length;
     }

     @Override
     public Object getItem(int position) {
          return null;
     }

     @Override
     public long getItemId(int position) {
          return 0;
     }

     @Override
     public View getView(int position, View convertView, ViewGroup parent) {
          GridHolder gridHolder;
          if(convertView == null){
               gridHolder = new GridHolder();
               convertView = LayoutInflater.from(context).inflate(R.layout.grid_home, null);
               gridHolder.icon = (ImageView) convertView.findViewById(R.id.iv_adapter_grid_pic);
               gridHolder.label = (TextView) convertView.findViewById(R.id.tv_adapter_grid_text);
               convertView.setTag(gridHolder);
          }else{
               gridHolder = (GridHolder) convertView.getTag();
          }
          gridHolder.icon.setImageResource(images[position]);
          // setText with an int loads that string resource rather than printing the number.
          gridHolder.label.setText(texts[position]);
          // The label view carries its string resource id as its tag, so other code can read which
          // cell a view belongs to.
          gridHolder.label.setTag(texts[position]);

          return convertView;
     }

     /**
      * Caches a cell's icon and label views.
      */
     public class GridHolder {
          private ImageView icon;
          private TextView label;
     }


}
