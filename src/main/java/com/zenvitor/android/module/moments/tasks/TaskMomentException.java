/*
 * Checked failure for moment tasks that carries an integer status: the no-argument constructor,
 * which fetch uses, gives status 0, and createError gives status 1.
 */
package com.zenvitor.android.module.moments.tasks;

public class TaskMomentException extends Exception {
    /** Статусы */
    private static final int STATUS_PENDING = 0;
    private static final int STATUS_ERROR = 1;

    /** Конструктор */
    public TaskMomentException() {
        this(STATUS_PENDING);
    }
    public TaskMomentException(int status) {
        super();
        this.status = status;
    }

    /** Данные **/
    public final int status;

    /** Создать ошибку */
    public static TaskMomentException createError() {
        return new TaskMomentException(STATUS_ERROR);
    }
}
