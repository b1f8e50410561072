/*
 * Data binding mapper for a module that has no binding layouts of its own. Every binder, layout id
 * and BR-name lookup returns null or 0. collectDependencies supplies the base-adapters mapper so
 * that lookups can continue in that library.
 */
package com.huawei.android.launcher;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Sized zero because this mapper registers no layouts.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }

    /**
     * Description : This is used to collect all dependencies in this library project.
     * They are DataBinderMapper instances.
     * @return list of the dependent DataBinderMapper instances.
     * @see androidx.databinding.DataBinderMapper#collectDependencies()
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> list = new ArrayList<>(1);
        // Returns a fresh list holding a new base-adapters mapper on every call.
        list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return list;
    }
}
