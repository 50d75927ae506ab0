/*
 * Shows a program's title and description, both passed as intent extras, and closes the screen
 * when the description is missing or empty.
 */
package com.pelvadex.tv.module.program.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import com.talrizo.core.app.UiEvent;
import com.pelvadex.tv.app.BaseActivityTV;

public class YogaProgramDescInfoActivity extends BaseActivityTV {

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_program_desc_info);
        String programTitle = getIntent().getStringExtra("KEY_S_PROGRAM_TITLE");
        String programDesc = getIntent().getStringExtra("KEY_S_PROGRAM_DESC");
        // finish() does not stop this method, so both text views are still set before the activity
        // closes.
        if (TextUtils.isEmpty(programDesc)) {
            finish();
        }
        ((TextView) findViewById(ViewIds.program_name)).setText(programTitle);
        ((TextView) findViewById(ViewIds.program_info)).setText(programDesc);
    }

    @Override
    protected void reloadUi(UiEvent e) {

    }
}
