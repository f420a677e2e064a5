package sk.obdevik.pad.activities;

import sk.obdevik.pad.R;
import sk.obdevik.pad.app.App;
import sk.obdevik.pad.network.Request;

/**
 * Labels of the report categories, from the string resources, in the order of Request.Report.Type.
 */
public class Description {

    private static final int[] LABELS = {R.string.ciaroslepec, R.string.zahradkar, R.string.simulant,
            R.string.zebra, R.string.chodec, R.string.ignorant, R.string.parkovac, R.string.brankar,
            R.string.bloker, R.string.cestar, R.string.krivak, R.string.zastavovac};

    public static String getDescription(Request.Report.Type type) {
        return App.getContext().getString(LABELS[type.ordinal()]);
    }
}
