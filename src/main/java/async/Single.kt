/*
 * Stand-in for the consent platform's single-result type (the platform is an outside service that
 * can't be had). Only app.privacy.ConsentRequests names it, as the result of each of its calls.
 */
package async

/**
 * One result of type [T] that arrives later.
 */
class Single<T>
