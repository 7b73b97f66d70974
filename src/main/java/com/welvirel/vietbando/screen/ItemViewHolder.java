/*
 * Row holder with an optional icon and a one-line title that is cut off with an ellipsis at the
 * end. The icon starts hidden and is shown only once a setIcon call supplies a positive resource
 * id or a non-null bitmap. The setters ignore zero, negative and null input, so the row keeps
 * whatever it showed before.
 */
package com.welvirel.vietbando.screen;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirel.vietbando.R;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView title;

    public ItemViewHolder(View itemView) {
        super(itemView);
        icon = findView(itemView, R.id.view_icon);
        title = findView(itemView, R.id.view_title);
        title.setSingleLine(true);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        icon.setVisibility(View.GONE);
    }

    public void setVisibility(int value){
        itemView.setVisibility(value);
    }

    /**
     * Unchecked generic cast: the assignment target chooses T. A view of the wrong type fails with
     * ClassCastException at the caller's assignment.
     */
    public <T extends View> T findView(View container, int resourceID) {
        return (T) container.findViewById(resourceID);
    }

    public void setIcon(int icon_res){
        // Resource ids of zero or below are skipped, so an icon set earlier stays visible.
        if (icon_res>0){
            icon.setImageResource(icon_res);
            icon.setVisibility(View.VISIBLE);
        }

    }

    public void setIcon(Bitmap bmp){
        if (bmp!=null){
            icon.setImageBitmap(bmp);
            icon.setVisibility(View.VISIBLE);
        }

    }

    public void setTitle(String subject){
        if (subject!=null){
            title.setText(subject);
        }
    }

    public void setTitle(int stringRes){
        if (stringRes>0){
            title.setText(stringRes);
        }
    }
}
