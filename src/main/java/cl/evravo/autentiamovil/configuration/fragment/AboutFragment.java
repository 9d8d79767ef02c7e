/*
 * Shows an about text built from the installed package's version name and the current year, and
 * sets the action bar title. The subclass binds _txtAbout and then calls afterViews, so the text
 * view must exist before populatePropertiesView runs.
 */
package cl.evravo.autentiamovil.configuration.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cl.evravo.autentiamovil.preferences.EvravoPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutFragment extends Fragment {

    TextView _txtAbout;
    private EvravoPreferences mPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = new EvravoPreferences(getActivity());

    }

    /**
     * The hosting activity must be an AppCompatActivity with a support action bar for the cast and
     * the title call to work.
     */
    void afterViews() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Acerca de...");

        populatePropertiesView();
    }

    private void populatePropertiesView() {
        StringBuilder stbAbout = new StringBuilder();
        PackageManager manager = getActivity().getPackageManager();
        String value = "";
        // If the package lookup throws NameNotFoundException, value stays empty and the version
        // line ends right after "Versión = ".
        try {
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            value = info.versionName;
        } catch
        (PackageManager.NameNotFoundException e) {
        }

        // Builds four lines: two fixed labels, the version and the year. The year is the current
        // date formatted with the pattern yyyy, giving four digits.
        stbAbout.append(String.format("%s\n", "Demo App"))
                .append(String.format("Versión = %s\n", value))
                .append(String.format("%s\n", "Demo Corp"))
                .append(String.format("%s", new SimpleDateFormat("yyyy").format(new Date())));
        _txtAbout.setText(stbAbout.toString());
    }

}
