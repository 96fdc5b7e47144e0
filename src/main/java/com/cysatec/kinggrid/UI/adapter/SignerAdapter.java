/*
 * Lists contacts with a check box and works out which of them are chosen as signers. The
 * constructor keeps both lists by reference. initMap must run after the contacts change and before
 * binding, so that every shown phone has an entry. A row click flips the check box and the map
 * entry together. getSelectList reads the map against the current contacts. The phone number is
 * the key throughout, so two contacts with the same phone share one check state.
 */
package com.cysatec.kinggrid.UI.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.entity.ContactUserBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Contact rows with a check box for choosing signers. The check state is kept per phone number:
 * initMap adds the contacts now in the list, checked when their phone is among the signers
 * already chosen, and keeps the state of phones it has seen before, so a reload does not undo the
 * user's choices.
 */
public class SignerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    private List<ContactUserBean> contacts;
    private List<ContactUserBean> selectedSigners;
    /**
     * Maps each phone to its checked state. Entries are never removed, so the map keeps phones
     * that are no longer in contacts.
     */
    private HashMap<String, Boolean> selectMap = new HashMap<>();

    public SignerAdapter(List<ContactUserBean> contacts, List<ContactUserBean> selectedSigners) {
        this.contacts = contacts;
        this.selectedSigners = selectedSigners;
    }

    public void initMap() {
        for (ContactUserBean contact : contacts) {
            // An existing entry wins over the signer list, so a phone the user unchecked stays
            // unchecked even if it is among selectedSigners.
            if (!selectMap.containsKey(contact.getPhone())) {
                selectMap.put(contact.getPhone(), isSelectedSigner(contact.getPhone()));
            }
        }
    }

    private boolean isSelectedSigner(String phone) {
        // A linear scan, so initMap costs up to contacts times signers comparisons for new phones.
        for (ContactUserBean signer : selectedSigners) {
            if (signer.getPhone().equals(phone)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The checked contacts, marked to sign, followed by the chosen signers whose phone was never in
     * the list (for example because a search filtered them out), so they are not dropped.
     */
    public List<ContactUserBean> getSelectList() {
        ArrayList<ContactUserBean> selectList = new ArrayList<>();
        for (ContactUserBean contact : contacts) {
            // Boolean.TRUE.equals treats a missing entry as unchecked instead of failing when a
            // null is unboxed.
            if (Boolean.TRUE.equals(selectMap.get(contact.getPhone()))) {
                contact.setSign(true);
                selectList.add(contact);
            }
        }
        for (ContactUserBean signer : selectedSigners) {
            // A signer whose phone is in the map but unchecked is left out, so unchecking removes
            // it. Example: signers A and B, contacts holding only A, and A unchecked gives a
            // result of just B.
            if (!selectMap.containsKey(signer.getPhone())) {
                selectList.add(signer);
            }
        }
        return selectList;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RecyclerViewHolder.get(parent.getContext(), parent, R.layout.select_signer_item);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        final ContactUserBean contact = contacts.get(position);
        holder.setText(R.id.tv_contact_name, contact.getName());
        holder.setText(R.id.tv_contact_phone, contact.getPhone());
        final CheckBox cbSelect = holder.getView(R.id.cb_select_signer);
        cbSelect.setChecked(Boolean.TRUE.equals(selectMap.get(contact.getPhone())));
        holder.setOnClickListener(R.id.ll_signer_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is read from the box itself, and the map is updated at the same
                // time so that a rebound row shows the same state.
                boolean selected = !cbSelect.isChecked();
                cbSelect.setChecked(selected);
                selectMap.put(contact.getPhone(), selected);
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }
}
