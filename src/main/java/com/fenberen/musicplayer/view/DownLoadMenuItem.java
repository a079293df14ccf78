/*
 * Inflates a tappable row that shows a quality option's name and its file size in megabytes, and
 * reports the row's rate string to a DoClick listener when tapped. The public constructor stores
 * the rate before initView wires the click handler that reads it.
 */
package com.fenberen.musicplayer.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.musicplayer.R;

import java.text.DecimalFormat;

public class DownLoadMenuItem extends LinearLayout{
    private Context context;
    private TextView  cr_menu_name;
    private TextView  cr_menu_size;
    private RelativeLayout item_ll;
    private String rate;
    private ImageView is_hq;
    public interface DoClick{
        public void onClick(String rate);
    }
    /**
     * This listener must be set through setOnClickListener(DoClick) before the row is tapped,
     * because the row handler calls it without a null check.
     */
    private DoClick click;

    private DownLoadMenuItem(Context context) {
        super(context);
    }
    public DownLoadMenuItem(Context context, String menuName , String rate, String size) {
        this(context);
        this.rate = rate;
        initView(context);
        cr_menu_name.setText(menuName);
        DecimalFormat df = new DecimalFormat("#.##");
        if(size != null) {
            // size is a byte count. Integer division by 1024 truncates first, then float division
            // gives megabytes: "1500000" becomes 1464, then 1.4296875, and shows as "(1.43M)".
            // Non-numeric text throws NumberFormatException.
            float sizeM = Integer.parseInt(size)/1024/1024f;
            cr_menu_size.setText("("+df.format(sizeM)+"M)");
        }

        //为超清音质图标设置是否可见
        if(menuName!=null&&menuName.equals("超清音质")){
        	is_hq.setVisibility(View.VISIBLE);
        }
    }
    
    private void initView(Context context){
        this.context=context;
        LayoutInflater.from(context).inflate(R.layout.downloaditem_ll, this);
        is_hq = (ImageView) findViewById(R.id.is_hq);
        cr_menu_name=(TextView)findViewById(R.id.cr_menu_name);
        cr_menu_size=(TextView)findViewById(R.id.cr_menu_size);
        item_ll = (RelativeLayout) findViewById(R.id.item_ll);
        item_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                click.onClick(rate);
            }
        });
    }
    
    /**
     * Overloads View.setOnClickListener rather than overriding it, and takes a DoClick that
     * receives the rate.
     */
    public void setOnClickListener(DoClick click){
        this.click = click;
    }
    
}
