/*
 * Stand-in for the app-level mapper that the data-binding build generates in the host app (the
 * library is not served): it merges the mapper of this SDK module. The module's mapper is loaded
 * by name, as the runtime does for feature modules, so these stand-ins compile on their own.
 */
package android.databinding;

class DataBinderMapperImpl extends MergedDataBinderMapper {
    static final String MODULE_MAPPER = "com.ixtetec.device.DataBinderMapperImpl";

    DataBinderMapperImpl() {
        try {
            addMapper((DataBinderMapper) Class.forName(MODULE_MAPPER).newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no data binder mapper " + MODULE_MAPPER, e);
        }
    }
}
