package com.milafen.kmb;

import android.content.DialogInterface;
import android.content.Intent;

import com.milafen.kmb.share.BaseActivity;

public final class ExemptLogOkListener extends BaseActivity.BaseDialogClickListener {
    public final ExemptLogType activity;

    @Override // com.milafen.kmb.share.BaseActivity.BaseDialogClickListener, android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        super.onClick(dialogInterface, i);
        ExemptLogType exemptLogType = this.activity;
        // The pending intent is dropped because RodsEntry is opened directly here.
        exemptLogType.pendingIntent = null;
        Intent intent = new Intent(exemptLogType.getApplicationContext(), RodsEntry.class);
        intent.putExtra(exemptLogType.getResources().getString(com.milafen.kmbui.R.string.extra_selectedDutyStatus), 1);
        // The ELD exemption extra is true only when the selected option is 2 (exempt from ELD use).
        intent.putExtra(exemptLogType.getResources().getString(com.milafen.kmbui.R.string.extra_IsExemptFromELDUse), exemptLogType.viewModel.selectedIndex == 2);
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing RodsEntry is reused; finish()
        // then removes this screen from the stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        exemptLogType.startActivity(intent);
        exemptLogType.finish();
    }

    public ExemptLogOkListener(ExemptLogType exemptLogType) {
        exemptLogType.super();
        this.activity = exemptLogType;
    }
}
