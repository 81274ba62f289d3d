/*
 * Shows the documents menu: a header, four entries and a description, with every heading tinted in
 * the primary color. Taps on the doctor, lab, letter and explain entries navigate straight to
 * their destination ids in the navigation graph. The action bar title is set to the documents menu
 * name on every resume.
 */
package com.zenrivex.ruconest.ui.documents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.navigation.fragment.NavHostFragment;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.ui.BaseFragment;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.widget.TextViewBentonRegular;
import com.zenrivex.ruconest.widget.TextViewMain;

public class DocumentsFragment extends BaseFragment implements View.OnClickListener
{
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The color is looked up once and applied to all five headings.
        int colorPrimary = ResourcesCompat.getColor(getResources(), R.color.colorPrimary,null);

        // The same local variable is reused for each heading; every heading gets the primary color
        // and this fragment as its click listener.
        TextViewMain text = ((TextViewMain)view.findViewById(R.id.txtHeader));
        text.setTextColor(colorPrimary);
        view.findViewById(R.id.txtHeader).setOnClickListener(this);

        text = ((TextViewMain)view.findViewById(R.id.txtDoctor));
        text.setTextColor(colorPrimary);
        view.findViewById(R.id.txtDoctor).setOnClickListener(this);

        text = ((TextViewMain)view.findViewById(R.id.txtLab));
        text.setTextColor(colorPrimary);
        view.findViewById(R.id.txtLab).setOnClickListener(this);

        text = ((TextViewMain)view.findViewById(R.id.txtLetter));
        text.setTextColor(colorPrimary);
        view.findViewById(R.id.txtLetter).setOnClickListener(this);

        text = ((TextViewMain)view.findViewById(R.id.txtExplain));
        text.setTextColor(colorPrimary);
        view.findViewById(R.id.txtExplain).setOnClickListener(this);

        TextViewBentonRegular description = ((TextViewBentonRegular)view.findViewById(R.id.txtDescription));
        description.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorText, null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_documents, container, false);

    }

    @Override
    public void onResume()
    {
        // The title is set on every resume, so it is restored after returning to this screen from
        // elsewhere.
        super.onResume();
        ((ICustomActionBarActions)getActivity()).setActionBarTitle(getString(R.string.menu_documents));
    }


    @Override
    public void onClick(View view)
    {
        // Each branch returns after navigating, so a single tap triggers at most one navigation.
        int id = view.getId();

        if(id == R.id.txtDoctor)
        {
            // Navigates by destination id instead of by the action ids offered by
            // DocumentsFragmentDirections.
            NavHostFragment.findNavController(DocumentsFragment.this).navigate(R.id.doctorInformationFragment);
            return;
        }
        if(id == R.id.txtLab)
        {
            NavHostFragment.findNavController(DocumentsFragment.this).navigate(R.id.labFragment);
            return;
        }
        if(id == R.id.txtLetter)
        {
            NavHostFragment.findNavController(DocumentsFragment.this).navigate(R.id.letterFragment);
            return;
        }
        if(id == R.id.txtExplain)
        {
            NavHostFragment.findNavController(DocumentsFragment.this).navigate(R.id.explainingHAEFragment);
            return;
        }
    }
}
