/*
 * Stand-in for xUtils 2's Selector (the library is served by no registry here): the entity class
 * a DbUtils query reads, with at most one "column op value" condition.
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {

    private final Class<?> entityType;
    private String whereColumn;
    private String whereOp;
    private Object whereValue;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** The condition: columnName is a column of the table, op a comparison such as "=". */
    public Selector where(String columnName, String op, Object value) {
        this.whereColumn = columnName;
        this.whereOp = op;
        this.whereValue = value;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String getWhereColumn() {
        return whereColumn;
    }

    public String getWhereOp() {
        return whereOp;
    }

    public Object getWhereValue() {
        return whereValue;
    }
}
