/*
 * Shows a menu dialog of tappable entries and returns the tapped one to the caller as the int
 * extra "type" (1 to 4 for c_1 to c_4) with result code 101, then closes with a zoom animation.
 */
package com.gl.mlsj.DialogActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gl.mlsj.R;

public class Gl_PowerToolDialog extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gl_powertooldialog);

        init();
    }

    private void init() {
        TextView t_dxlx = getT(R.id.c_1);
        t_dxlx.setOnClickListener(this);
        // The c_1 entry keeps its listener but is hidden, so the visible choices yield types 2 to
        // 4.
        t_dxlx.setVisibility(View.GONE);

        TextView t_cell = getT(R.id.c_2);
        t_cell.setOnClickListener(this);

        TextView t_Qr = getT(R.id.c_3);
        t_Qr.setOnClickListener(this);

        TextView t_q = getT(R.id.c_4);
        t_q.setOnClickListener(this);
    }

    private TextView getT(int i) {
        return (TextView) findViewById(i);
    }

    @Override
    public void onClick(View v) {
        // Views without a matching id fall through and leave the dialog open.
        int uid = v.getId();

        if (uid == R.id.c_1) {
            returnValue(1);
        } else if (uid == R.id.c_2) {
            returnValue(2);
        } else if (uid == R.id.c_3) {
            returnValue(3);
        } else if (uid == R.id.c_4) {
            returnValue(4);
        }
    }

    private void returnValue(int i) {
        Intent resultInt = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("type", i);
        resultInt.putExtras(bundle);
        // Code 101 is the same for every pick; the caller reads "type" to know which one.
        setResult(101, resultInt);
        finish();
        overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
    }
}
