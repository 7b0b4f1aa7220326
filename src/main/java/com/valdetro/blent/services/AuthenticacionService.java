package com.valdetro.blent.services;

import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.valdetro.blent.models.User;
import com.valdetro.blent.repositories.SharedPreferencesRepository;
import com.valdetro.blent.util.FirebaseUtil;
import com.valdetro.blent.util.LogUtil;
import com.valdetro.blent.util.MapUtil;
import com.valdetro.blent.util.RandomUtil;
import com.valdetro.blent.util.StringUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * The component to handle the logic to sign up an user by mail through firebase auth
 */
public class AuthenticacionService {

    private static final String TAG = "Auth service";

    private String email;
    private String password;
    private String name;
    private String lastName;
    private String gender;
    private String bday;
    private String fullName;
    private String username;
    private String fullName_lowercased;
    private String uid;

    private SharedPreferencesRepository repository;
    private AuthenticationServiceResultCallback callback;

    private FirebaseAuth mAuth;


    /**
     * Constructor requires all of the properties as a string to register in a email profile.
     * It will automatically create the username (needed to generatate the user profile)
     * @param email The mail of the user, used for auth via mail.
     * @param password The password of the user, used for auth via mail.
     * @param name The name of the user
     * @param lastName The last name of the user
     * @param gender The gender of the user
     * @param bday The birthday of the user
     * @param sharedPreferencesRepository The repository where is gona be saved the user properties
     * @param callback The callback of the process, will handle the result of the process and return the result.
     */
    public AuthenticacionService(String email, String password, String name, String lastName,
                                 String gender, String bday, SharedPreferencesRepository sharedPreferencesRepository,
                                 AuthenticationServiceResultCallback callback) {
        this.email = email;
        this.password = password;
        this.name = name;
        this.lastName = lastName;
        this.gender = gender;
        this.bday = bday;
        this.fullName = name + " " + lastName;

        String name_lw = StringUtil.wordWithoutAccents(name);
        String lastName_lw = StringUtil.wordWithoutAccents(this.lastName);
        this.fullName_lowercased = name_lw + " " + lastName_lw;

        // The username is the accent-stripped name and last name joined by a dot, then normalized.
        // It is claimed under user_names only after the auth account exists.
        this.username = StringUtil.usernameNormailize(name_lw + "." + lastName_lw);
        this.repository = sharedPreferencesRepository;
        this.callback = callback;
    }

    /**
     * Entry point. It finds a free username, then creates the auth account, then writes the DB
     * records, and reports the result through the callback.
     */
    public void signUpUser() {
        verifyUserName(this.username);

    }

    /**
     * Appends to the current username rather than the base one, so each collision makes the name
     * longer, e.g. "ana.ruiz" then "ana.ruiz42" then "ana.ruiz4217".
     */
    private String generateUserName() {
        int randomNumberInRange = RandomUtil.getRandomNumberInRange(0,100);
        this.username = this.username + randomNumberInRange;
        return this.username;
    }


    private void verifyUserName(String mUserName) {

        LogUtil.LogToConsole(TAG,"the user name " + mUserName);
        // user_names maps uid to username, so ordering and matching by value finds any account
        // that already holds this name.
        FirebaseUtil.getBaseRef()
                .child("user_names")
                .orderByValue()
                .equalTo(mUserName)
                .addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // A taken name leads to a new candidate and another query. This repeats
                        // until a query finds no match.
                        if (dataSnapshot.exists()) {
                            LogUtil.LogToConsole(TAG, "the user name is taken => " + mUserName);
                            String newUserName = generateUserName();
                            verifyUserName(newUserName);
                        } else
                        {
                            LogUtil.LogToConsole(TAG, "The user name is free to use => " + mUserName);
                            // The Firebase auth account is created only once a free username has
                            // been found.
                            signUpViaMail();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        callback.onErrorAuth("Error checking the user name => " + firebaseError.getMessage());
                    }
                });
    }

    /**
     * This method contain the logic to register a user using firebase auth
     */
    private void signUpViaMail() {

        mAuth = FirebaseAuth.getInstance();
        mAuth.createUserWithEmailAndPassword(this.email, this.password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        if (task.isSuccessful()) {
                            // The auth uid becomes the key under all four DB paths written next.
                            uid = task.getResult().getUser().getUid();
                            storeUserToDB();
                        } else {
                            // The failure listener below reports the error to the callback.
                            Crashlytics.log("Error en auth");
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        callback.onErrorAuth("Error in auth via firebase " + exception.getMessage());
                    }
                });
    }

    /**
     * Once the user is autencticated via email, saves all of his fields to the db.
     */
    private void storeUserToDB() {
        User fullUser = new User();
        fullUser.setEmail(email);
        fullUser.setFullname(fullName);
        fullUser.setUsername(username);
        fullUser.setGender(gender);
        fullUser.setBday(bday);
        // New accounts always start with rol "normal".
        fullUser.setRol("normal");
        // Stores the device's default language code at sign-up time.
        fullUser.setLang(Locale.getDefault().getLanguage());


        // people_query holds only the searchable fields: full name, its accent-stripped form and
        // rol.
        User queryFullUser = new User();
        queryFullUser.setFullname(fullName);
        queryFullUser.setFullname_lowercased(fullName_lowercased);
        queryFullUser.setRol("normal");

        // Paths and values are paired by index, so the two lists must keep the same order.
        ArrayList<String> pathsToData = new ArrayList<>();
        pathsToData.add("people/" + this.uid);
        pathsToData.add("people_query/" + this.uid);
        pathsToData.add("emails/" + this.uid);
        pathsToData.add("user_names/" + this.uid);

        ArrayList<Object> valuesToUserData = new ArrayList<>();
        valuesToUserData.add(fullUser);
        valuesToUserData.add(queryFullUser);
        valuesToUserData.add(this.email);
        valuesToUserData.add(this.username);


        // A single updateChildren call writes all four paths together, so they are stored or
        // rejected as one update.
        Map allDataMap = MapUtil.generateMap(pathsToData, valuesToUserData);

        FirebaseUtil.getBaseRef().updateChildren(allDataMap).addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
            // Preferences are written only after the DB write succeeds. user_id is stored before
            // the callback fires.
            repository.writePreference("user_id", uid);
            repository.writeUserToSharedPref(fullUser);
            callback.onUserCreated(uid);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                callback.onErrorAuth("Error saving data to firebase DB => " + exception.getMessage());

            }
        });
    }

    /**
     * Implemented If the flow worked or not.
     */
    public interface AuthenticationServiceResultCallback {
        void onUserCreated(String uid);
        void onErrorAuth(String message);
    }
}
