/*
 * Stand-in for the data-binding runtime's android.databinding.DataBinderMapper of Android Gradle
 * Plugin 3.2+ ("V2" code; the served runtime is com.android.databinding:library 1.3.1, which
 * expects the app to generate this class). Mappers of the app's modules extend it; the instance
 * that 1.3.1's DataBindingUtil creates with `new DataBinderMapper()` acts as the merged mapper:
 * it asks the app's mapper and, in turn, the mappers each one collects as dependencies.
 */
package android.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataBinderMapper {
    /** The app's minSdkVersion (AndroidManifest.xml); 14 and up makes bindings keep views by tag id. */
    public static final int TARGET_MIN_SDK = 21;

    /** The app's own mapper, as the Gradle plugin names it: <application package>.DataBinderMapperImpl. */
    private static final String APP_MAPPER = "com.jaltero.newcorepro.DataBinderMapperImpl";

    private List<DataBinderMapper> mMappers;

    /** The app's mapper and every mapper it depends on, each class once (built on first use). */
    private synchronized List<DataBinderMapper> mappers() {
        if (mMappers == null) {
            List<DataBinderMapper> all = new ArrayList<DataBinderMapper>();
            try {
                add(all, (DataBinderMapper) Class.forName(APP_MAPPER).newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no data-binding mapper " + APP_MAPPER, e);
            }
            mMappers = all;
        }
        return mMappers;
    }

    private static void add(List<DataBinderMapper> all, DataBinderMapper mapper) {
        for (DataBinderMapper m : all) {
            if (m.getClass() == mapper.getClass()) return;
        }
        all.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            add(all, dependency);
        }
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        for (DataBinderMapper mapper : mappers()) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, view, layoutId);
            if (binding != null) return binding;
        }
        return null;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
        for (DataBinderMapper mapper : mappers()) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, view, layoutId);
            if (binding != null) return binding;
        }
        return null;
    }

    public int getLayoutId(String tag) {
        for (DataBinderMapper mapper : mappers()) {
            int layoutId = mapper.getLayoutId(tag);
            if (layoutId != 0) return layoutId;
        }
        return 0;
    }

    public String convertBrIdToString(int id) {
        for (DataBinderMapper mapper : mappers()) {
            String name = mapper.convertBrIdToString(id);
            if (name != null) return name;
        }
        return null;
    }

    /** The mappers of the modules this one's layouts use (a module's mapper overrides this). */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
