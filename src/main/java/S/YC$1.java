/*
 * Empty package-private class with no fields or methods.
 */
package S;

class YC$1
{
}
