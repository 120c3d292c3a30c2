/*
 * Stand-ins for the consent platform's types (the platform is an outside service that can't be
 * had). Only app.privacy.ConsentRequests names them.
 */
package consent

/**
 * A permission the user grants or refuses.
 */
class Permission

/**
 * A kind of data that a service collects.
 */
class DataCategory

/**
 * An identifier under which a service tracks the user.
 */
class TrackingId
