/*
 * Control runs through ControllerArchive callbacks. onCreate asks for the kept user, onUserExiste
 * then asks for that user's invoices, and onUserArchive fills the list. The factures list and the
 * adapter hold the same invoices in the same order, so a row's position indexes both.
 */
package rendanix.palestro.com.rendanix.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import rendanix.palestro.com.rendanix.R;
import rendanix.palestro.com.rendanix.controller.ControllerArchive;
import rendanix.palestro.com.rendanix.model.pojo.Facture;
import rendanix.palestro.com.rendanix.model.pojo.User;

/**
 * Lists the user's invoices; a long press deletes one.
 */
public class ArchiveActivity extends AppCompatActivity implements ControllerArchive.ArchiveCallBackListener {

    private ControllerArchive mControllerArchive;
    private User currentUser;
    /**
     * Kept in step with the adapter. The adapter holds only names, so this list is where the ids
     * come from.
     */
    private final List<Facture> factures = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.list_archive);
        list.setAdapter(adapter);
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The controller reports no deletes: the invoice leaves the list at once.
                Facture facture = factures.remove(position);
                // Rows only appear after onUserExiste has set currentUser, so it is present
                // whenever a row can be pressed.
                mControllerArchive.deleteArchiveUser(currentUser.getId(), facture.getId());
                // Removing the row's own item keeps the adapter matching factures. For example,
                // pressing row 0 of "first" and "second" leaves "second" in both.
                adapter.remove(adapter.getItem(position));
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

        // Created after the listener is set and before getUser, since both the listener and the
        // callbacks use it.
        mControllerArchive = new ControllerArchive(this);
        mControllerArchive.getUser(this);
    }

    @Override
    public void onUserExiste(User user) {
        currentUser = user;
        mControllerArchive.ArchiveUser(user.getId());
    }

    @Override
    public void onUserArchive(List<Facture> mfacture) {
        // Both are cleared first, so a repeated answer replaces the rows instead of adding to
        // them. An empty answer leaves the list empty.
        factures.clear();
        factures.addAll(mfacture);
        adapter.clear();
        for (Facture facture : mfacture) {
            adapter.add(facture.getName());
        }
    }
}
