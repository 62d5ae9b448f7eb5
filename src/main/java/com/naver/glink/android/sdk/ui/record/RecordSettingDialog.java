/*
 * Shows a dialog where the user picks a recording quality and a resolution from two radio groups.
 * OK turns the choices into a RecordConfig, hands it to the listener set with setListener, and
 * then closes the dialog. The external-storage write permission is checked before any config is
 * built. The dialog closes itself instead when that permission is missing, or when it is recreated
 * without a listener.
 */
package com.naver.glink.android.sdk.ui.record;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.naver.glink.android.sdk.GlinkHelper;
import com.naver.glink.android.sdk.R;

import java.util.Arrays;

public class RecordSettingDialog extends DialogFragment {
    private SettingListener listener;

    /**
     * The arguments bundle is empty; no settings are passed in.
     */
    public static RecordSettingDialog newInstance() {
        final Bundle bundle = new Bundle();
        final RecordSettingDialog instance = new RecordSettingDialog();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The title feature is requested here because window features must be set before the
        // dialog's content is added.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A transparent window background means only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Pins the window to the bottom edge at full screen width, with the height of its content.
        final WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setWindowAnimations(R.style.record_setting_anim); // 애니메이션 설정
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.widget_record_setting_layout, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final View okButton = view.findViewById(R.id.record_setting_ok);
        final View cancelButton = view.findViewById(R.id.record_setting_cancel);

        final RadioGroup qualityGroup = (RadioGroup) view.findViewById(R.id.setting_quality_radio_group);
        final RadioGroup resolutionGroup = (RadioGroup) view.findViewById(R.id.setting_resolution_radio_group);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pre condition check
                String[] permissionList = new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                };
                // Any missing permission ends the click with a toast and a dismiss, so no config
                // reaches the listener.
                for (String permission : Arrays.asList(permissionList)) {
                    if (!GlinkHelper.hasPermission(permission)) {
                        Toast.makeText(RecordSettingDialog.this.getActivity(), R.string.record_permission_error, Toast.LENGTH_SHORT).show();
                        dismiss();
                        return;
                    }
                }

                // With no listener, no config is built and the dialog just closes.
                if (listener != null) {
                    RecordConfig config = new RecordConfig(selectedResolution(resolutionGroup), qualityToBitRate(qualityGroup));

                    listener.onConfirm(config);
                }

                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Maps the checked quality button to a preset bit rate; with no button checked,
     * getCheckedRadioButtonId returns -1 and BITRATE_MID is kept.
     */
    private int qualityToBitRate(RadioGroup group) {
        int bitRate = RecordConfig.BITRATE_MID;
        int checkedId = group.getCheckedRadioButtonId();

        if (checkedId == R.id.rb_quality_low) {
            bitRate = RecordConfig.BITRATE_LOW;
        } else if (checkedId == R.id.rb_quality_std) {
            bitRate = RecordConfig.BITRATE_MID;
        } else if (checkedId == R.id.rb_quality_high) {
            bitRate = RecordConfig.BITRATE_HIGH;
        }
        return bitRate;
    }

    /**
     * Maps the checked resolution button to a preset; the three checks are separate ifs, but each
     * compares against a different button ID, so at most one of them matches.
     */
    private int selectedResolution(RadioGroup group) {
        int selectedId = group.getCheckedRadioButtonId();

        // not a valid resolution, so RecordConfig falls back to its defaults
        int resolution = RecordConfig.BITRATE_MID;

        if (selectedId == R.id.rb_resolution_360) {
            resolution = RecordConfig.RESOLUTION_360;
        }

        if (selectedId == R.id.rb_resolution_480) {
            resolution = RecordConfig.RESOLUTION_480;
        }

        if (selectedId == R.id.rb_resolution_720) {
            resolution = RecordConfig.RESOLUTION_720;
        }

        return resolution;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewStateRestored(@Nullable final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The listener lives only in this field and is not saved in the bundle, so a dialog
        // restored after recreation would have nowhere to send its config and closes itself.
        if (savedInstanceState != null && listener == null) {
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Must be called before OK is pressed for the choice to reach anyone.
     */
    public void setListener(SettingListener listener) {
        this.listener = listener;
    }


    public interface SettingListener {
        void onConfirm(RecordConfig config);
    }
}
