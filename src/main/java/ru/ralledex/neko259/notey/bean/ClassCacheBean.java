/*
 * Maps one row of the cache table through ORMLite, with ClassCacheDao named as its DAO: a string
 * key and value attached to an entity that a class name and an id identify. This lets data be kept
 * for an entity outside that entity's own table.
 */
package ru.ralledex.neko259.notey.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.ralledex.neko259.notey.db.ClassCacheDao;
import ru.ralledex.neko259.notey.db.NotesDBOpenHelper;

/**
 * One cached value: the key and value kept for an entity, named by its class and id.
 */
@DatabaseTable(tableName = NotesDBOpenHelper.TABLE_CACHE, daoClass = ClassCacheDao.class)
public class ClassCacheBean {
    /**
     * Generated by the database on insert; the id of the entity the value belongs to is held
     * separately in cachedEntityId.
     */
    @DatabaseField(generatedId = true, columnName = NotesDBOpenHelper.COLUMN_ID)
    private long id;
    /**
     * Together with entity_id, names the entity a key belongs to; NoteBean passes its own class
     * name here through the DAO.
     */
    @DatabaseField(columnName = "entity_name")
    private String cachedEntityName;
    @DatabaseField(columnName = "entity_id")
    private long cachedEntityId;
    @DatabaseField
    private String key;
    @DatabaseField
    private String value;

    public void setCachedEntityName(String cachedEntityName) {
        this.cachedEntityName = cachedEntityName;
    }

    public void setCachedEntityId(long cachedEntityId) {
        this.cachedEntityId = cachedEntityId;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
