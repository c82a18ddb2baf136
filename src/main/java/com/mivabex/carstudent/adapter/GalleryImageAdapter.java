package com.mivabex.carstudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.mivabex.carstudent.R;
import com.mivabex.carstudent.db.Ads;
import com.mivabex.carstudent.loadimg.ImageLoader;

import java.util.ArrayList;

public class GalleryImageAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<Ads> arrayListIndexFlash;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    public GalleryImageAdapter(Context context,ArrayList<Ads> arrayListIndexFlash){
        this.context=context;
        this.arrayListIndexFlash=arrayListIndexFlash;
        mInflater = LayoutInflater.from(context);
        mImageLoader = new ImageLoader(context);
    }

    // Near-endless count so the gallery can scroll around in a loop
    @Override
    public int getCount() {
        if(arrayListIndexFlash!=null && arrayListIndexFlash.size()>0){
           return Integer.MAX_VALUE;
        }else{
            return 0;
        }
    }
    /**
     * Wraps a position onto the list; with 3 ads, position 7 gives index 1, and a negative
     * position first has the size added, so -1 gives index 2. Returns null when the list is empty
     * or an exception is caught.
     */
    @Override
    public Object getItem(int position) {
        try{
        	if(arrayListIndexFlash != null && arrayListIndexFlash.size() > 0){
	            if(position<0){
	                position = arrayListIndexFlash.size()+position;
	            }
	            int location = position % arrayListIndexFlash.size();
	            return arrayListIndexFlash.get(location);
        	}

        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try{
            // With an empty list getCount is 0, so the gallery does not call this; a modulo by
            // zero here would be caught below and the incoming view returned.
            int location = position % arrayListIndexFlash.size();
            Ads mapIndexFlash = (Ads)getItem(location);
            // A new row is inflated on every call instead of reusing convertView.
            convertView = mInflater.inflate(R.layout.item_feature, null);
            ImageView iv = (ImageView)convertView.findViewById(R.id.imageView1);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            // Fills the gallery's width and sizes the height to its content.
            Gallery.LayoutParams params= new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.WRAP_CONTENT);
            convertView.setLayoutParams(params);
            String img_url = mapIndexFlash.getUrl();
            mImageLoader.DisplayImage(img_url, iv, R.drawable.picture_fail);
        }catch(Exception e){
            e.printStackTrace();
        }
        return convertView;
    }

}
