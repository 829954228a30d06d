/*
 * Exposes three integer ids through accessors; implementers decide what each one means.
 */
package com.zenvitor.chat.model;

public interface IIdTriple {

    int getFirstId();

    int getSecondId();

    int getThirdId();

}
