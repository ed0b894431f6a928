package ru.ralledex.neko259.notey.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.ralledex.neko259.notey.bean.ClassCacheBean;

/**
 * Provides methods that manage the cache table
 */
public class ClassCacheDao extends BaseDaoImpl<ClassCacheBean, Long> {
    /**
     * Instantiates a new Class cache dao.
     *
     * @param connectionSource the connection source
     * @throws java.sql.SQLException the sQL exception
     */
    public ClassCacheDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ClassCacheBean.class);
    }

    /**
     * Gets value.
     *
     * @param entityName the entity name
     * @param entityId   the entity id
     * @param key        the key
     * @return the value
     */
    public String get(String entityName, long entityId, String key) {
        // Returns null both when no row exists and on a query error. A stored null value cannot be
        // told apart from a missing entry.
        ClassCacheBean cacheBean = null;
        try {
            // The triple (entity_name, entity_id, key) identifies an entry. If duplicate rows
            // exist, the first one found wins.
            cacheBean = queryBuilder().where()
                    .eq("entity_name", entityName).and()
                    .eq("entity_id", entityId).and()
                    .eq("key", key)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return cacheBean != null ? cacheBean.getValue() : null;
    }

    /**
     * Sets value, updating the existing cache entry or creating a new one.
     *
     * @param entityName the entity name
     * @param entityId   the entity id
     * @param key        the key
     * @param value      the value
     */
    public void set(String entityName, long entityId, String key, String value) {
        // Lookup-then-write upsert: update the row for the triple if found, otherwise insert. A
        // lookup that throws also leads to an insert.
        ClassCacheBean cacheBean = null;
        try {
            cacheBean = queryBuilder().where()
                    .eq("entity_name", entityName).and()
                    .eq("entity_id", entityId).and()
                    .eq("key", key)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (cacheBean != null) {
            cacheBean.setValue(value);
            try {
                update(cacheBean);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            cacheBean = new ClassCacheBean();
            cacheBean.setCachedEntityName(entityName);
            cacheBean.setCachedEntityId(entityId);
            cacheBean.setKey(key);
            cacheBean.setValue(value);
            try {
                create(cacheBean);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes all cached values of the given entity.
     *
     * @param entityName the entity name
     * @param entityId   the entity id
     */
    public void removeEntityCache(String entityName, long entityId) {
        // Deletes every key cached for the entity. Errors are only printed.
        try {
            DeleteBuilder<ClassCacheBean, Long> deleteBuilder = deleteBuilder();
            Where<ClassCacheBean, Long> where = deleteBuilder.where().eq(
                    "entity_name", entityName).and()
                    .eq("entity_id", entityId);
            deleteBuilder.setWhere(where);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
