/*
 * Removes the stored data of one product from a profile and offers a helper that deletes a file
 * while only logging failures. `removeProductData` deletes, by product id, from the entry, folder,
 * game, profile and preset stores, and then inserts the product back into the product repository.
 */
package com.zenvitor.android.installation;

import com.zenvitor.android.chat.db.ProductRepository;
import com.zenvitor.android.common.entities.products.IProduct;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;

import org.apache.commons.io.FileUtils;

import java.io.File;

public class ProductCleaner {
    private final IProduct _product;
    public ProductCleaner(IProduct product) {
        _product = product;
    }

    /**
     * Returns true only when all five deletions and the insert finish. On the first exception it
     * logs and returns false, and any deletions already done stay done.
     */
    public boolean removeProductData(ProfileContext profile) {
        ProductRepository repository = profile.getSettings().getProductRepository();
        try {
            int productId = _product.getId();
            profile.getSettings().getEntryStorage().deleteByProduct(productId);
            profile.getSettings().getFolderStore().deleteByProductId(productId);
            profile.getSettings().getGameStore().deleteById(productId);
            profile.getSettings().getProfileStore().deleteById(productId);
            profile.getSettings().getPresetStore().deleteById(productId);
            repository.insert(_product);
        } catch(Exception e) {
            AppLogger.logUntaggedError(e);
            return false;
        }
        return true;
    }

    /**
     * A null file is ignored. Any exception from FileUtils.forceDelete is logged, not thrown, so callers
     * carry on.
     */
    public static void deleteQuietly(File f) {
        try {
            if (f != null)
                FileUtils.forceDelete(f);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }
}
