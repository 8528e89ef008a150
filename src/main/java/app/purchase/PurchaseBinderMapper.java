/*
 * Maps the purchase layout's resource id and root view tag to a new ActivityPurchaseBindingImpl,
 * and maps that tag back to the layout id. sLayoutIds turns the resource id into a local constant
 * for the switch, InnerLayoutIdLookup does the reverse lookup from the tag string, and
 * InnerBrLookup names the one BR id. collectDependencies adds the base adapters mapper to the list
 * it returns.
 */
package app.purchase;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.purchase.databinding.ActivityPurchaseBindingImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the purchase layout to its generated binding.
 */
 public class PurchaseBinderMapper extends DataBinderMapper {

   /**
    * Must stay above 0, because SparseIntArray.get returns 0 for an unknown key and the callers
    * treat 0 as "not this mapper's layout".
    */
   private static final int LAYOUT_ACTIVITYPURCHASE = 1;

   private static final android.util.SparseIntArray sLayoutIds = new android.util.SparseIntArray(1);

   static {
       sLayoutIds.put(com.center.controlcenter.R.layout.activity_purchase, LAYOUT_ACTIVITYPURCHASE);
   }

   @Override
   public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {

       // Any other layout id reads back as 0, skips the tag check and returns null.
       int localizedLayoutId = sLayoutIds.get(layoutId);
         if(localizedLayoutId > 0) {
             final Object tag = view.getTag();
             if(tag == null) {
                 throw new RuntimeException("view must have a tag");
             }
           switch(localizedLayoutId) {
               case LAYOUT_ACTIVITYPURCHASE: {
                 // The tag must match this string exactly. A view tagged for another layout
                 // reaches the throw below rather than returning null.
                 if ("layout/activity_purchase_0".equals(tag)) {
                   return new ActivityPurchaseBindingImpl(bindingComponent, view);
                 }
                   throw new IllegalArgumentException("The tag for activity_purchase is invalid. Received: " + tag);
               }
           }
         }
       return null;
   }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {

        // Returns null for a null or empty array before the lookup, so views[0] is never read out
        // of range.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = sLayoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * The layout resource id for a root tag, 0 for a tag this mapper does not know.
     */
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // HashMap.get returns null for an unknown tag, and that null becomes 0 here instead of
        // failing on unboxing.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * The BR name for an id; the layout has no variables, so only 0, "_all", exists.
     */
    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for every id except 0.
        return InnerBrLookup.sKeys.get(localId);
    }

     @Override
     public List<DataBinderMapper> collectDependencies() {
         ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
         result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
         return result;
     }

    private static class InnerBrLookup {
        static final android.util.SparseArray<String> sKeys = new android.util.SparseArray<String>(1);

        static {
            sKeys.put(0, "_all");
        }
    }

    private static class InnerLayoutIdLookup {
        static final java.util.HashMap<String, Integer> sKeys = new java.util.HashMap<String, Integer>(1);

        static {
            sKeys.put("layout/activity_purchase_0", com.center.controlcenter.R.layout.activity_purchase);
        }
    }
 }
