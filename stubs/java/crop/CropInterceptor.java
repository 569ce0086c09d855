// Stand-in for the picture picker's crop engine.
package crop;

public interface CropInterceptor {
}
