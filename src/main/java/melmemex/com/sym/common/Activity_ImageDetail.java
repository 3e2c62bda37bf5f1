/*
 * Shows one uploaded image full screen in a zoomable PhotoView, loaded from the uploads path named
 * by the path extra; with no path extra the view stays empty.
 */
package melmemex.com.sym.common;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.PhotoView;

import melmemex.com.sym.R;

public class Activity_ImageDetail extends AppCompatActivity {
    Context m_Context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        m_Context =this;
        String path =getIntent().getStringExtra("path");

        if(path!=null){
            PhotoView imageView =findViewById(R.id.image_picture);
            // DiskCacheStrategy.ALL keeps both the downloaded original and the resized result on
            // disk, so reopening the same image can skip the download.
            Glide.with(m_Context.getApplicationContext()).load("https://api.app.example/uploads/"+path).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        }

    }
}
