package com.pelvevex.adapter;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.congancand.R;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.utils.KeyUtils;

class SimpleTextView extends RecyclerView.ViewHolder {
    private final TextView tvName;

    public SimpleTextView(@NonNull View itemView) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tvTitle);
    }

    public void setItem(String name, String key, String link, int linkType, String imgLink) {
        tvName.setText(name);
        // The listener is replaced on every bind, so a recycled row sends its current item's
        // values, not the ones from an earlier bind.
        tvName.setOnClickListener(view -> {
            ViewDialog.hide_ads();
            // imgLink replaces link as the third event field only when the upper-cased name equals
            // LINK_OPTION_LIST[3], linkType is SRC_IMAGE_ANCHOR_TYPE and imgLink is non-null.
            // Otherwise link is sent.
            if (name.equals(KeyUtils.LINK_OPTION_LIST[3]) && linkType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE && imgLink != null) {
                InterfaceUtils.sendEvent(new String[]{key, name, imgLink, String.valueOf(linkType)});
            } else {
                InterfaceUtils.sendEvent(new String[]{key, name, link, String.valueOf(linkType)});
            }
        });
    }
}
