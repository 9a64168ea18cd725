/*
 * Host stand-in: the base of every business object; its primary key is the value of "id".
 */
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    public abstract Object getPkValue();
}
