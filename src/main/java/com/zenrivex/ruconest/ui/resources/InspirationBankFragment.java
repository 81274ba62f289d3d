/*
 * Shows quotes from a ResourcesViewModel as images in a looping pager. onViewCreated obtains the
 * view model and starts loading quotes. On each emission, the observer set in onResume builds a
 * new adapter and sets it on the pager; onPause removes that observer and detaches the adapter, so
 * each resume adds exactly one observer. The inner adapter inflates one layout per page and binds
 * it by looking up a drawable by the quote's image name and parsing the quote's color.
 */
package com.zenrivex.ruconest.ui.resources;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.asksira.loopingviewpager.LoopingPagerAdapter;
import com.asksira.loopingviewpager.LoopingViewPager;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.model.quotes.Quote;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.ISlidingUpViewController;

import java.util.Arrays;
import java.util.List;

public class InspirationBankFragment extends Fragment {
    private static final String TAG = "InspirationBankFragment";
    private InspirationPagerAdapter _adapter;
    private ResourcesViewModel _viewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inspiration_bank, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keyed to this fragment's ViewModel store, so repeated calls return the same instance;
        // the factory constructs it the first time.
        _viewModel = new ViewModelProvider(this, new ResourcesViewModelFactory()).get(ResourcesViewModel.class);
        _viewModel.loadQuotes();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ICustomActionBarActions)getActivity()).setActionBarTitle(getString(R.string.inspiration_bank));
        ((ISlidingUpViewController)getActivity()).showSlider();

        // Observe the quotes and show them in the looping pager.
        _viewModel.quotes().observe(getViewLifecycleOwner(), quotes -> {
            // Arrays.asList wraps the emitted array as a fixed-size list without copying it.
            List<Quote> quotesList = Arrays.asList(quotes);
            // true makes the pager loop past the last quote back to the first.
            _adapter = new InspirationPagerAdapter(getContext(),quotesList,true);
            View vw = getView();
            LoopingViewPager vp = vw.findViewById(R.id.quotePager);
            vp.setAdapter(_adapter);
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Without this, every later onResume would add another observer, and each emission would
        // rebuild the adapter once per observer.
        _viewModel.quotes().removeObservers(getViewLifecycleOwner());
        View vw = getView();
        LoopingViewPager vp = vw.findViewById(R.id.quotePager);
        vp.setAdapter(null);
    }

    class InspirationPagerAdapter extends LoopingPagerAdapter<Quote> {
        InspirationPagerAdapter(Context context, List<Quote> itemList, boolean isInfinite) {
            super(context,itemList,isInfinite);
        }

        @Override
        protected View inflateView(int viewType, ViewGroup container, int listPosition) {
            return LayoutInflater.from(context).inflate(R.layout.inspiration_adapter_layout, container, false);
        }

        @Override
        protected void bindView(View convertView, int listPosition, int viewType) {
            Quote q = itemList.get(listPosition);
            // getIdentifier returns 0 when no drawable of that name exists in this package.
            int imgId = context.getResources().getIdentifier(q.imageName,"drawable",context.getPackageName());

            ((ImageView)convertView.findViewById(R.id.imageView)).setImageResource(imgId);
            // Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
            convertView.findViewById(R.id.background).setBackgroundColor(Color.parseColor(q.color));
        }
    }
}
