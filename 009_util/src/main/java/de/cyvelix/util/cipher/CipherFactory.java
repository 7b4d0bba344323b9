package de.cyvelix.util.cipher;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import de.cyvelix.util.crypto.ProtectedString;

/**
 * Die Factory-Klasse um die Anbieterauswahl und die Registrierung von Anbietern abzuwickeln.
 */
public final class CipherFactory
{
    /**
     * Class names of the providers this factory has already instantiated and added to Security, so
     * each one is registered only once per JVM.
     */
    private static final List<String> registeredProviders = new ArrayList<String>();  // Liste der bereits registrierten
    // Anbieter

    public static final ProtectedString defaultMode = new ProtectedString(0);

    // weitere Instanzen werden nur erzeugt, aber nicht gehalten
    static
    {
        new ProtectedString(1);
        new ProtectedString(2);
        new ProtectedString(3);
        new ProtectedString(4);
        new ProtectedString(5);
        new ProtectedString(6);
        new ProtectedString(7);
        new ProtectedString(8);
        new ProtectedString(9);
        new ProtectedString(10);
        new ProtectedString(11);
        new ProtectedString(12);
        new ProtectedString(13);
        new ProtectedString(14);
    }

    /**
     * Provider names are matched case-insensitively. "Cryptix" bypasses the JCE path. "SunJCE" and
     * "IBMJCE" are mapped to their class names. "Auto" prefers Sun, then IBM, then the first
     * installed provider. Any other value must be a fully qualified Provider class name.
     */
    public static BlockCipher getInstance(String provider, String algorithmMode) throws GeneralSecurityException
    {
        // Falls wir Cryptix schon haben, nimm es und machs
        if(provider.equalsIgnoreCase("Cryptix"))
        {
            return new CryptixCipher(algorithmMode);
        }
        // Sonst müssen wir ggf. den Anbieter übersetzen und dann registrieren, ggf. wenn nötig dynamisch nachladen...
        if(provider.equalsIgnoreCase("SunJCE"))
        {
            provider = "com.sun.crypto.provider.SunJCE";
        }
        else if(provider.equalsIgnoreCase("IBMJCE"))
        {
            provider = "com.ibm.crypto.provider.IBMJCE";
        }
        else if(provider.equalsIgnoreCase("Auto"))
        {
            // A provider counts as available only if its class can be loaded and instantiated.
            if(isProviderAvailable("com.sun.crypto.provider.SunJCE"))
            {
                provider = "com.sun.crypto.provider.SunJCE";
            }
            else if(isProviderAvailable("com.ibm.crypto.provider.IBMJCE"))
            {
                provider = "com.ibm.crypto.provider.IBMJCE";
            }
            else
            {
                Provider[] p = Security.getProviders();
                if(p.length == 0)
                {
                    throw new GeneralSecurityException("CipherFactory.getInstance: No Providers found!");
                }
                else
                {
                    // The class name of the first installed provider goes through the same
                    // registration step as an explicitly named one.
                    provider = p[0].getClass().getName();
                }
            }
        }
        // sonst ist 'provider' bereits als voller Pfadname gefordert. Somit muss nur noch geprueft werden, ob der Anbieter
        // bereits erzeugt, initialisiert und registriert ist
        if(!registeredProviders.contains(provider) && !isInstalled(provider))
        {
            Provider newProvider;
            try
            {
                // The class needs a public no-argument constructor and must extend Provider.
                newProvider = (Provider)(Class.forName(provider).newInstance());
            }
            catch(ClassNotFoundException e)
            {
                throw new GeneralSecurityException(e.toString());
            }
            catch(InstantiationException e)
            {
                throw new GeneralSecurityException(e.toString());
            }
            catch(IllegalAccessException e)
            {
                throw new GeneralSecurityException(e.toString());
            }
            // Security.addProvider does nothing if a provider with the same name is already
            // installed, so registering a built-in provider again does no harm.
            Security.addProvider(newProvider);
            registeredProviders.add(provider);
        }

        // JceCipher asks Cipher.getInstance without a provider name. The choice above therefore
        // only decides which providers are installed; the JCE takes the first one that supports
        // the transformation.
        return new JceCipher(algorithmMode);
    }

    /**
     * Since Java 9 the JDK's own provider classes cannot be instantiated by reflection, so a
     * provider that is already installed is found among the installed ones instead.
     */
    private static boolean isInstalled(String theProvider)
    {
        for(Provider p : Security.getProviders())
        {
            if(p.getClass().getName().equals(theProvider))
            {
                return true;
            }
        }
        return false;
    }

    private static boolean isProviderAvailable(String theProvider)
    {
        if(isInstalled(theProvider))
        {
            return true;
        }
        try
        {
            Class.forName(theProvider).newInstance();
            return true;
        }
        catch(ClassNotFoundException e)
        {
            return false;
        }
        catch(InstantiationException e)
        {
            return false;
        }
        catch(IllegalAccessException e)
        {
            return false;
        }
    }
}
