/*
 * Shows the given tool items in a grid inside a dialog styled by gridview_dialog, and reports the
 * user's choice to the GridItemListener passed to the constructor. The constructor only stores the
 * context, items and listener. The views and the GridDialogAdapter are created in onCreate, when
 * the dialog is first shown, so the view fields stay null until then. A grid tap passes its
 * position to onItemClick and the cancel button calls onToolClick(0); both then dismiss the
 * dialog.
 */
package com.syvirel.lyricalvideomaker.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.adapter.GridDialogAdapter;

import java.util.ArrayList;

public class GridSelectDialog extends AlertDialog implements View.OnClickListener, AdapterView.OnItemClickListener {

	private GridView gridView;
	private Context context;
	private GridDialogAdapter gridAdapter;
	private Button cancelButton;
	private LayoutInflater inflater;
	private GridItemListener listener;
	private RelativeLayout bottomLayout;
	private RelativeLayout contentLayout;
	private ArrayList<ToolItem> items;
	private TextView titleView;

	private Object tagA = null;
	private Object tagB = null;

	/**
	 * The listener may be null, since both click handlers check it before calling back and still
	 * dismiss.
	 */
	public GridSelectDialog(Context context, ArrayList<ToolItem> items, GridItemListener listener) {
		super(context, R.style.gridview_dialog);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Clicks from any view other than the cancel button also reach the dismiss below, so every
		// click routed here closes the dialog.
		if (v.equals(cancelButton)) {
			if (listener != null) {
				listener.onToolClick(0);
			}
			dismiss();
		}
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridview_dialog_grid);

		gridView = (GridView) findViewById(R.id.gridview);
		cancelButton = (Button) findViewById(R.id.com_dialog_btn_left);
		bottomLayout = (RelativeLayout) findViewById(R.id.dialog_bottom_layout);
		contentLayout = (RelativeLayout) findViewById(R.id.dialog_content);
		titleView = (TextView) findViewById(R.id.txt_dialog_title);

		// The adapter gets this dialog and the same list object given to the constructor.
		gridAdapter = new GridDialogAdapter(this, items);
		
		gridView.setAdapter(gridAdapter);

		gridView.setOnItemClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (listener != null) {
			listener.onItemClick(position);
		}
		dismiss();

	}

}
