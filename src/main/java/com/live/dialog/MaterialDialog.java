/*
 * Presents a bottom sheet of material choices and reports the chosen label and Material preset to
 * a listener. The constructor wires all nine text views to this class as their click handler.
 * showWithListener stores the callback and displays the dialog, and onClick maps the tapped view
 * id to a label and a Material factory. A pick does not dismiss the dialog, so the listener
 * decides when to close it.
 */
package com.live.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.live.flycadclient.R;
import com.live.material.Material;

public class MaterialDialog extends BaseDialog implements View.OnClickListener {

    private TextView pureCopperView, copperAlloy46View, copperAlloy37View, aluminumView, stainlessSteelView;
    private TextView titaniumView, graphiteView, aluminumBronzeView, otherView;
    private OnMaterialSelectListener listener;

    public MaterialDialog(Context context) {
        super(context, BOTTOM_STYLE);
        setContentView(R.layout.dialog_material);
        // The dp_10 dimension becomes the bottom offset and is also taken off both sides of the
        // width.
        setMargin((int) context.getResources().getDimension(R.dimen.dp_10));
        pureCopperView = findViewById(R.id.material_tong1);
        copperAlloy46View = findViewById(R.id.material_tong2);
        copperAlloy37View = findViewById(R.id.material_tong3);
        aluminumView = findViewById(R.id.material_lv);
        stainlessSteelView = findViewById(R.id.material_cr);
        titaniumView = findViewById(R.id.material_ta);
        graphiteView = findViewById(R.id.material_shimo);
        aluminumBronzeView = findViewById(R.id.material_lvqingtong);
        otherView = findViewById(R.id.material_other);
        pureCopperView.setOnClickListener(this);
        copperAlloy46View.setOnClickListener(this);
        copperAlloy37View.setOnClickListener(this);
        aluminumView.setOnClickListener(this);
        stainlessSteelView.setOnClickListener(this);
        titaniumView.setOnClickListener(this);
        graphiteView.setOnClickListener(this);
        aluminumBronzeView.setOnClickListener(this);
        otherView.setOnClickListener(this);
    }

    /**
     * The listener replaces any earlier one and stays until the next call.
     */
    public void showWithListener(OnMaterialSelectListener listener) {
        this.listener = listener;
        super.show();
    }

    @Override
    public void onClick(View view) {
        // These defaults are what the listener receives for the other-material view or any
        // unmatched id: the default label with a null material, so listeners must handle null.
        String materialName = "其他材料";
        Material material = null;
        switch (view.getId()) {
            case R.id.material_tong1:
                // Labels are written here instead of being taken from Material.getMaterialName, so
                // a change to one list does not reach the other.
                materialName = "纯铜";
                material = Material.pureCopper();
                break;
            case R.id.material_tong2:
                materialName = "4:6纯铜";
                material = Material.copperAlloy46();
                break;
            case R.id.material_tong3:
                materialName = "3:7纯铜";
                material = Material.copperAlloy37();
                break;
            case R.id.material_lv:
                materialName = "铝";
                material = Material.aluminum();
                break;
            case R.id.material_cr:
                materialName = "1Cr18Ni9Ti";
                material = Material.stainlessSteel();
                break;
            case R.id.material_ta:
                materialName = "TA";
                material = Material.titanium();
                break;
            case R.id.material_shimo:
                materialName = "石墨";
                material = Material.graphite();
                break;
            case R.id.material_lvqingtong:
                materialName = "铝青铜";
                material = Material.aluminumBronze();
                break;
        }
        // Without a listener the tap is ignored and the dialog stays open.
        if (listener != null) {
            listener.onMaterialSelected(materialName, material);
        }
    }

    public interface OnMaterialSelectListener {
        void onMaterialSelected(String materialName, Material material);
    }
}
