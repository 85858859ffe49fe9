/*
 * Wraps an ORMLite Dao with Long ids in helpers that save, find, count, update and delete entities
 * of one type by column name and value. Subclasses pass their entity class to the protected
 * constructor, which fetches the Dao from the DaoHelper singleton. Every method catches
 * SQLException and prints the stack trace. A failed query therefore yields null for entities and
 * lists and 0 for counts, and a failed write returns without signalling.
 */
package sytazo.whoscalling.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class OrmLiteDao<T> {

    protected Context context;
    /**
     * Stays null if DaoHelper cannot supply a Dao in the constructor.
     */
    protected Dao<T, Long> dao;

    /**
     * createOrUpdate inserts when the entity's id is not yet stored and updates otherwise. The
     * same entity is returned whether or not the write succeeded.
     */
    public T save(T entity) {
        try {
            dao.createOrUpdate(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entity;
    }

    protected OrmLiteDao(Class<T> entity, Context context) {
        this.context = context;
        try {
            dao = DaoHelper.getInstance(context).getDao(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * queryForFirst returns the first row whose column equals the value, or null when nothing
     * matches.
     */
    public T findOneByProperty(String propertyName, Object propertyValue) {
        T entity = null;
        try {
            entity = dao.queryBuilder().where().eq(propertyName, propertyValue).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entity;
    }

    public List<T> findByProperty(String propertyName, Object propertyValue) {
        List<T> entities = null;
        try {
            entities = dao.queryBuilder().where().eq(propertyName, propertyValue).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entities;
    }

    /**
     * b is the sort direction for orederedBy, true meaning ascending.
     */
    public List<T> findByPropertyOrderedBy(String propertyName, Object propertyValue, String orederedBy, boolean b) {
        List<T> entities = null;
        try {
            entities = dao.queryBuilder().orderBy(orederedBy, b).where().eq(propertyName, propertyValue).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entities;
    }

    public List<T> findByHasPropertyOrderedBy(String propertyName, boolean has, String orederedBy, boolean b) {
        List<T> entities = null;
        try {

            // "Has" means neither NULL nor the empty string, and its opposite is NULL or empty.
            // b gives the ordering, true for ascending.
            if (has)
                entities = dao.queryBuilder().orderBy(orederedBy, b).where().isNotNull(propertyName).and().ne(propertyName, "").query();
            else
                entities = dao.queryBuilder().orderBy(orederedBy, b).where().
                        isNull(propertyName).or().eq(propertyName, "").query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entities;
    }

    /**
     * Uses the same has/has-not filter as findByHasPropertyOrderedBy, without ordering.
     */
    public List<T> findByHasProperty(String propertyName, boolean has) {
        List<T> entities = null;
        try {
            if (has)
                entities = dao.queryBuilder().where().isNotNull(propertyName).and().ne(propertyName, "").query();
            else
                entities = dao.queryBuilder().where().isNull(propertyName).or().eq(propertyName, "").query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entities;
    }

    /**
     * Deletes by the same has/has-not test as findByHasProperty. The where clause must be attached
     * to the builder before delete runs.
     */
    public void deleteByHasProperty(String propertyName, boolean has){
        try {
            DeleteBuilder deleteBuilder = dao.deleteBuilder();
            Where where;
            if (has)
               where=deleteBuilder.where().isNotNull(propertyName).and().ne(propertyName, "");
            else
                where=deleteBuilder.where().isNull(propertyName).or().eq(propertyName, "");

            deleteBuilder.setWhere(where);
            deleteBuilder.delete();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row whose id appears in the list in a single Dao call.
     */
    public void deleteIds(List<Long> entityIds) {
        try {
            dao.deleteIds(entityIds);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(Long entityId) {
        try {
            dao.deleteById(entityId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(T entity) {
        try {
            dao.delete(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteByProperty(String propertyName, Object propertyValue) {
        try {
            DeleteBuilder deleteBuilder = dao.deleteBuilder();
            Where where = deleteBuilder.where().eq(propertyName, propertyValue);
            deleteBuilder.setWhere(where);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<T> findAll() {
        List<T> entities = null;
        try {
            entities = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entities;
    }

    public List<T> findAllOrederedBy(String orederedBy, boolean ascending) {
        List<T> entities = null;
        try {
            entities = dao.queryBuilder().orderBy(orederedBy, ascending).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entities;
    }

    /**
     * Returns null when no row has that id.
     */
    public T findById(Long id) {
        T entity = null;
        try {
            entity = dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Operator selectors for findByPrpertyCompare: less than, less or equal, greater than, greater
     * or equal.
     */
    public static final int LT = 1;
    public static final int LE = 2;
    public static final int GT = 3;
    public static final int GE = 4;

    /**
     * Returns rows whose column compares with the value by the chosen operator. For example, GT
     * with "created" and a timestamp returns rows created after it.
     */
    public List<T> findByPrpertyCompare(int type, String propertyName, Object propertyValue) {
        List<T> result = null;
        QueryBuilder queryBuilder = dao.queryBuilder();
        try {
            Where where = queryBuilder.where();
            switch (type) {
                case LT: {
                    where.lt(propertyName, propertyValue);
                }
                break;
                case LE: {
                    where.le(propertyName, propertyValue);
                }
                break;
                case GT: {
                    where.gt(propertyName, propertyValue);
                }
                break;
                case GE: {
                    where.ge(propertyName, propertyValue);
                }
            }
            queryBuilder.setWhere(where);
            result = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void delete(List<T> entities) {
        try {
            dao.delete(entities);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a SELECT COUNT (*) statement with an equality filter as a string and reads its single
     * value through queryRawValue. For example, property "phone" with value "123" counts the rows
     * holding that phone.
     */
    public long countByProperty(String property, Object value) {
        long result = 0;
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            queryBuilder.selectRaw("COUNT (*)");
            Where where = queryBuilder.where();
            where.eq(property, value);
            queryBuilder.setWhere(where);
            result = (Long) dao.queryRawValue(queryBuilder.prepareStatementString());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Counts with the has/has-not test used by findByHasProperty.
     */
    public long countByHasProperty(String property, boolean has) {
        long result = 0;
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            queryBuilder.selectRaw("COUNT (*)");
            Where where = queryBuilder.where();
            if (has)
                where.isNotNull(property).and().ne(property, "");
            else
                where.isNull(property).or().eq(property, "");
            queryBuilder.setWhere(where);
            result = (Long) dao.queryRawValue(queryBuilder.prepareStatementString());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }




    /**
     * The builder has no where clause, so the column is set to the value on every row of the
     * table.
     */
    public void updateProperty(String property, Object value) {
        UpdateBuilder<T, Long> builder = dao.updateBuilder();
        try {
            builder.updateColumnValue(property, value);
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same raw COUNT (*) query as countByProperty but without a filter, so it counts
     * every row.
     */
    public long count() {
        long result = 0;
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            queryBuilder.selectRaw("COUNT (*)");
            result = (Long) dao.queryRawValue(queryBuilder.prepareStatementString());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Wraps the filter in % on both sides for a substring match. A % or _ inside the filter also
     * acts as a LIKE wildcard.
     */
    public List<T> likeProperty(String property, String filter) {
        List<T> result = null;
        try {
            result = dao.queryBuilder().where().like(property, "%" + filter + "%").query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }
}
