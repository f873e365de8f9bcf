/*
 * Reads the save folder once in onCreate, sorts it, and keeps it in pictures, which the grid
 * adapter and the click handler both index, so a grid position is an array position. Cells are
 * square thumbnails loaded by Picasso; a tap hands the file to whatever app views images.
 */
package com.zaltelin.makemebeauty;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/**
 * The pictures saved by the editor in Pictures/Make me Beauty, newest first. A tap opens one in
 * the phone's viewer.
 */
public class DownloadGrid extends Activity implements AdapterView.OnItemClickListener {

	File[] pictures;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_grid);

		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Make me Beauty");
		pictures = folder.listFiles();
		// listFiles gives null when the folder is missing or unreadable; an empty array keeps the
		// count at zero.
		if (pictures == null)
			pictures = new File[0];
		// Names carry the save time (beauty_yyyyMMdd_HHmmss.png), so the reverse name order is newest first.
		Arrays.sort(pictures, Collections.reverseOrder());

		// A third of the screen width per cell: 360 px on a 1080 px wide screen.
		final int size = getResources().getDisplayMetrics().widthPixels / 3;
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return pictures.length;
			}

			@Override
			public Object getItem(int position) {
				return pictures[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled cell when offered, then resets its size and loads, resizes and
				// crops the file into it.
				ImageView image = convertView == null ? new ImageView(DownloadGrid.this) : (ImageView) convertView;
				image.setLayoutParams(new GridView.LayoutParams(size, size));
				Picasso.with(DownloadGrid.this).load(pictures[position]).resize(size, size).centerCrop().into(image);
				return image;
			}
		});
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(pictures[position]), "image/*");
		startActivity(intent);
	}
}
