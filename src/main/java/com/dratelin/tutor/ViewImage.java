/*
 * Shows a full-screen viewer for a list of image URLs passed in the intent, with each image's
 * name, an "n of total" counter, previous and next buttons, and left and right rotation. onCreate
 * reads both lists and the start index, loads the first image with Picasso, and sets up click
 * listeners. All the listeners share the mutable fields: currentImg is the 1-based position and
 * degree is the accumulated rotation. Moving to another image resets the rotation to zero before
 * the new image loads.
 */
package com.dratelin.tutor;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ViewImage extends AppCompatActivity {
    /**
     * After onCreate, currentImg is 1-based, so list lookups use currentImg - 1. maxIndex is the
     * list size, so the last image is reached when currentImg equals maxIndex.
     */
    private int degree, currentImg, maxIndex;
    private String text;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);

        Window window = getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.black));
        // FLAG_SECURE blocks screenshots and keeps the window content off non-secure displays,
        // such as the recent-apps thumbnail.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        ArrayList<String> linkList = (ArrayList<String>) getIntent().getSerializableExtra("link_list");
        ArrayList<String> nameList = (ArrayList<String>) getIntent().getSerializableExtra("name_list");
        // The index extra is 0-based and defaults to the first image when it is absent.
        currentImg = getIntent().getIntExtra("index", 0);
        String url = linkList.get(currentImg);

        ImageView imageView = findViewById(R.id.image);
        TextView docName = findViewById(R.id.docName), imageCount = findViewById(R.id.imageCount);
        Picasso.get().load(url).into(imageView);

        findViewById(R.id.backIcon).setOnClickListener(view -> ViewImage.this.finish());
        // Converts the index to a 1-based position, so index 2 of a 5-item list shows "3 of 5".
        currentImg++;
        maxIndex = linkList.size();
        text = currentImg + " of " + maxIndex;
        degree = 0;

        docName.setText(nameList.get(currentImg - 1));
        imageCount.setText(text);
        // With a single image, both arrows are hidden because neither could move.
        if (maxIndex == 1) {
            findViewById(R.id.previous).setVisibility(View.GONE);
            findViewById(R.id.next).setVisibility(View.GONE);
        }

        findViewById(R.id.previous).setOnClickListener(view -> {
            if (currentImg != 1) {
                currentImg -= 1;
                degree = 0;
                // rotation() sets an absolute angle, so animating to 0 brings the next image in
                // upright.
                imageView.animate().rotation(degree).start();
                Picasso.get().load(linkList.get(currentImg - 1)).into(imageView);

                docName.setText(nameList.get(currentImg - 1));
                text = currentImg + " of " + maxIndex;
                imageCount.setText(text);
            } else {
                Toast.makeText(ViewImage.this, "No previous image!", Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.rotateLeft).setOnClickListener(view -> {
            // The degree value accumulates without wrapping, so two left taps give -180. Each tap
            // therefore turns the image a further 90 degrees from where it is.
            degree -= 90;
            imageView.animate().rotation(degree).start();
        });

        findViewById(R.id.next).setOnClickListener(view -> {
            if (currentImg != maxIndex) {
                currentImg += 1;
                degree = 0;
                imageView.animate().rotation(degree).start();
                Picasso.get().load(linkList.get(currentImg - 1)).into(imageView);

                docName.setText(nameList.get(currentImg - 1));
                text = currentImg + " of " + maxIndex;
                imageCount.setText(text);
            } else {
                Toast.makeText(ViewImage.this, "No next image!", Toast.LENGTH_SHORT).show();
            }
        });


        findViewById(R.id.rotateRight).setOnClickListener(view -> {
            degree += 90;
            imageView.animate().rotation(degree).start();
        });
    }
}
