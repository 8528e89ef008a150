/*
 * Registers the purchase module's binder mapper once, in the constructor, so lookups through this
 * merged mapper also search the purchase layouts.
 */
package androidx.databinding;

/**
 * The app's mapper, as the data-binding compiler generates it: DataBindingUtil finds the purchase
 * binding through it. PurchaseBinderMapper's dependencies (the adapters library's mapper) come in
 * with it.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new app.purchase.PurchaseBinderMapper());
    }
}
