// Stand-in for the crash reporter's settings fetched from its server.
package settings

class AppSettings
