/*
 * Keeps products in the TProducts table and also fetches product lists through a remote request.
 * Reads build their SQL per call and map rows to Product through ProductEntryBuilder. Writes bind
 * IProduct values with ProductBinder through executeBatch, and the single-item insert and update
 * wrap the item in a one-element list. The table is held per instance, and the entry builder is
 * created from it in the constructor. fetchRemote turns any Exception or unsuccessful response
 * into an empty list.
 */
package com.zenvitor.android.chat.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.db.tables.ProductTable;
import com.zenvitor.android.common.data_access_layer.connection.Binder;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.providers.IEntryBuilder;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.common.entities.products.IProduct;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.entities.products.Product;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.rest.request.query.ProductTypeRequest;
import com.zenvitor.android.rest.response.products.ResponseProducts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProductRepository extends FallbackDataAccess {
    /**
     * An instance field, so field initialisation creates it before the constructor builds
     * entryBuilder from it.
     */
    private final ProductTable productTable = ProductTable.create("TProducts", "tprod");
    private final ProfileContext profile;
    private final ProductEntryBuilder entryBuilder;

    @Override
    protected Table getTable() {
        return productTable();
    }

    public ProductRepository(ProfileContext profile) {
        // The base class is built from the profile's audio client.
        super(profile.getAudioClient());
        this.profile = profile;
        entryBuilder = new ProductEntryBuilder(productTable);
    }

    private ProfileContext getProfile(){
        return profile;
    }

    protected BaseTable productTable() {
        return productTable;
    }

    public Product loadById(int id) {
        // The int id is formatted straight into the SQL, so it is always a plain number; null is
        // the fallback handed to queryFirst.
        return (Product) queryFirst(String.format("SELECT %s FROM %s WHERE %s=%s LIMIT 1", productTable.getColumnList(), productTable.getTableName(), productTable.idColumn, String.valueOf(id)), entryBuilder, null);
    }

    public Product loadBySku(String productSku) {
        String[] filterArgs = new String[]{ productSku };
        // The SKU is bound as a parameter and matched against the productId column; at most one
        // row is read.
        return (Product) queryFirst(String.format("SELECT %s FROM %s WHERE %s=? LIMIT 1", productTable.getColumnList(), productTable.getTableName(), productTable.productId), filterArgs, entryBuilder, null);
    }

    public List<Product> loadAll(){
        // Largest size first.
        return queryList(String.format("SELECT %s FROM %s ORDER BY %s DESC", productTable.getColumnList(), productTable.getTableName(), productTable.size), entryBuilder);
    }

    public List<IProduct> fetchRemote(final int productType){
        List<IProduct> products;
        try {
            // Before execute, the request carries the account, the profile's language tools and
            // language, the device info and the requested product type.
            ProductTypeRequest request = new ProductTypeRequest(SessionManager.getAccountInfo(), getProfile().getLanguageTools());
            request.setLanguage(getProfile().getDispatcher().getLanguage());
            request.setDevice(My.Device.getDeviceInfo());
            request.setProductType(productType);
            ResponseProducts response = request.execute();
            // A null or unsuccessful response gives an empty list rather than null.
            if (response != null && response.isSuccessful())
                products = response.getProducts();
            else
                products = new ArrayList<>();
        }
        catch (Exception e){
            // Any Exception from building or running the request is logged and also ends in an
            // empty list, so callers never receive null from this path.
            products = new ArrayList<>();
            AppLogger.logException(e);
        }

        return products;
    }

    public void insert(final IProduct product) throws DBaseException{
        // Wrapped in a one-element list so the batch path does the work.
        List<IProduct> products = new ArrayList<IProduct>(1);
        products.add(product);
        insertAll(products);
    }

    public void insertAll(List<IProduct> products) throws DBaseException {
        executeBatch(products, new ProductBinder(productTable));
    }

    public void update(final IProduct product) throws DBaseException{
        List<IProduct> ids = new ArrayList<IProduct>(1);
        ids.add(product);
        updateAll(ids);
    }

    public void updateAll(final List<IProduct> list) throws DBaseException {
        // Uses the same ProductBinder as insertAll, so each item runs the table's insert
        // statement.
        executeBatch(list, new ProductBinder(productTable));
    }

    //region Private Classes
    private static class ProductEntryBuilder implements IEntryBuilder {
        private final ProductTable productTable;

        public ProductEntryBuilder(final ProductTable productTable){
            this.productTable = productTable;
        }

        @Override
        public Object build(Cursor cursor, IDbContext linkTo) {
            return createProduct(cursor, linkTo);
        }

        public Product createProduct(final Cursor cursor, IDbContext linkTo) {
            Product product = new Product();
            // The row id is kept through setStatus, matching ProductBinder.onExecuted, which
            // stores new ids the same way.
            product.setStatus(cursor.getInt(productTable.idColumn.index));
            product.setProductId(cursor.getString(productTable.productId.index));
            product.setTitle(cursor.getString(productTable.title.index));
            product.setDescription(cursor.getString(productTable.description.index));
            product.setRelativeIconUrl(cursor.getString(productTable.image.index));
            product.setRelativeFileUrl(cursor.getString(productTable.location.index));
            product.setVersion(cursor.getInt(productTable.version.index));
            product.setState(cursor.getInt(productTable.state.index));
            product.setType(cursor.getInt(productTable.type.index));
            product.setSize(cursor.getInt(productTable.size.index));
            product.setData(cursor.getString(productTable.data.index));
            return product;
        }
    }

    private static class ProductBinder<T extends IProduct> extends Binder<T> {
        private final ProductTable productTable;

        public ProductBinder(final ProductTable productTable){
            this.productTable = productTable;
        }

        @Override
        public String getSql() {
            return productTable.getInsertSql();
        }

        @Override
        public void bind(T  item, SQLiteStatement stm) {
            // Positions 1 to 10 must line up with the placeholders of the table's insert
            // statement; bindString rejects null, so each string getter bound here must return a
            // value.
            stm.bindString(1, item.getName());
            stm.bindString(2, item.getDescription());
            stm.bindString(3, item.getIconUrl());
            stm.bindString(4, item.getLanguage());
            stm.bindString(5, item.getUrl());
            stm.bindLong(6, item.getCode());
            stm.bindLong(7, item.getLevel());
            stm.bindLong(8, item.getFlags());
            stm.bindLong(9, item.getTimestamp());
            stm.bindString(10, item.getPath());
        }

        @Override
        public void onExecuted(T item, int id) {
            // Writes the new row id into the item through setStatus.
            item.setStatus(id);
        }
    }
    //endregion
}
